package com.selmemex.mobilesdk.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.selmemex.mobilesdk.database.TCStringDataRequestConverter
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * One consent log: posted as the data of an [AuditLog], and kept in the log_data table when the
 * upload fails so it can be sent later. The row id is local and not posted.
 */
@Serializable
@Entity(tableName = "log_data")
@TypeConverters(TCStringDataRequestConverter::class)
data class LogData(
    val userId: String,
    val deviceManufacturer: String,
    val encodedConsent: TCStringDataRequest?,
    val accountId: Int,
    val os: String,
    val tcString: String,
    val acString: String,
    val usPrivacyString: String,
    val logOrigin: String,
    val appId: String,
    val consentRatesEvent: String,
    val timestamp: Long,
    @Transient
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0
)
