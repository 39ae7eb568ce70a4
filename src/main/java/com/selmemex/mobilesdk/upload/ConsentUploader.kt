package com.selmemex.mobilesdk.upload

import android.os.Build
import com.selmemex.mobilesdk.ConfigHolder
import com.selmemex.mobilesdk.ConsentSdk
import com.selmemex.mobilesdk.model.DauLog
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.network.RetrofitClient
import com.selmemex.mobilesdk.network.ServerAddresses
import com.selmemex.mobilesdk.time.ClockProvider
import com.selmemex.mobilesdk.util.Logger
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Sends the SDK's logs to the log streams: the audit log of the stored consent and the
 * daily-active-user log. It reads the stores of [sdk] when it runs.
 */
internal class ConsentUploader(private val sdk: ConsentSdk) {

    /**
     * Sends the logs kept from failed uploads, then the audit log of the stored consent (none
     * before consent). A failed upload is kept in the database for the next call. The
     * translations are loaded by then; the log carries no texts.
     */
    suspend fun upload(configuration: Configuration?, @Suppress("UNUSED_PARAMETER") translations: Map<String, VendorList?>?) {
        val repository = sdk.repository
        repository?.processLogs()
        val preferences = sdk.preferences ?: return
        if (preferences.tcString.isNullOrEmpty()) return
        LogUploader(null, preferences, ConfigHolder(configuration), repository, sdk.vendorList, EventOrigin.SILENT_UPDATE)
            .uploadLog(RetrofitClient(ServerAddresses.logs))
    }

    /**
     * Posts the daily-active-user log at most once per (UTC) day: the day of the last accepted
     * post is kept in the dailyActiveUsers preference, so a failed post is tried again next time.
     */
    suspend fun sendDailyActiveUsers(configuration: Configuration?) {
        val preferences = sdk.preferences ?: return
        val now = ClockProvider.currentDate().time
        val today = TimeUnit.MILLISECONDS.toDays(now).toInt()
        if (preferences.dailyActiveUsers == today) return
        val log = DauLog(
            requestId = UUID.randomUUID().toString(),
            userId = preferences.auditId.orEmpty(),
            appId = configuration?.appId.orEmpty(),
            accountId = configuration?.configurationVersion ?: 0,
            os = "Android",
            deviceManufacturer = Build.MODEL,
            timestamp = now
        )
        try {
            val response = RetrofitClient(ServerAddresses.logs).getLogsService().postDauLog(log)
            if (response.isSuccessful) {
                preferences.dailyActiveUsers = today
                Logger.d(this, "Daily active user log sent: ${response.body()}")
            } else {
                Logger.e(this, "Daily active user log failed: ${response.code()} ${response.message()}")
            }
        } catch (e: Exception) {
            Logger.e(this, "Daily active user log failed. $e")
        }
    }
}
