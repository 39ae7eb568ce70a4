/*
 * Room type converters that store a TCStringDataRequest as JSON text and read it back, with null
 * mapping to null in both directions.
 */
package com.selmemex.mobilesdk.database

import androidx.room.TypeConverter
import com.selmemex.mobilesdk.model.TCStringDataRequest
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class TCStringDataRequestConverter {
    @TypeConverter
    fun fromJson(value: String?): TCStringDataRequest? {
        return value?.let {
            // ignoreUnknownKeys lets JSON that carries fields the class lacks still decode; a new
            // Json instance is built on every call.
            Json {
                ignoreUnknownKeys = true
            }.decodeFromString<TCStringDataRequest>(value)
        }
    }

    @TypeConverter
    fun toJson(tcStringDataRequest: TCStringDataRequest?): String? {
        return tcStringDataRequest?.let {
            Json {
                ignoreUnknownKeys = true
            }.encodeToString(it)
        }
    }
}
