/*
 * Lets Room store a map of Translation values as one JSON text column and read it back.
 */
package com.selmemex.mobilesdk.database

import androidx.room.TypeConverter
import com.selmemex.mobilesdk.model.Translation
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 *  TranslationMap Converter
 *
 *  Convert the map of text translations to/from Json.
 */

internal class TranslationMapConverter
{
  // Null text gives a null map; fields in a stored translation that Translation does not declare
  // are skipped instead of failing.
  @TypeConverter
  fun toTranslationMap( json: String? ): Map<String, Translation>? = json?.let {
    Json { ignoreUnknownKeys = true }.decodeFromString( json )
  }

  @TypeConverter
  fun toJsonString( translations: Map<String, Translation>? ): String? =
    Json { ignoreUnknownKeys = true }.encodeToString( translations )
}
