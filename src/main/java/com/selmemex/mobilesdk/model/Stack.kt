package com.selmemex.mobilesdk.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.selmemex.mobilesdk.database.TranslationMapConverter
import kotlinx.serialization.Serializable

/**
 * A stack of the vendor list: a named group of purposes and special features shown together. The
 * id lists are kept in the stack_purpose and stack_special_feature tables, not in this row.
 */
@Serializable
@Entity(tableName = "stacks")
@TypeConverters(TranslationMapConverter::class)
data class Stack(
    @PrimaryKey(autoGenerate = false) var id: Int,
    var name: String? = null,
    var description: String? = null,
    @Ignore var purposes: List<Int>? = null,
    @Ignore var specialFeatures: List<Int>? = null,
    var languageMap: Map<String, Translation>? = null
) {
    constructor() : this(0)

    /**
     * Returns a copy with texts in the given language, or this object for English. A language
     * missing from the map gives empty strings; ids and the map are kept.
     */
    fun getTranslated(language: String): Stack {
        if (language == "en") {
            return this
        }
        return Stack(
            id,
            languageMap?.get(language)?.name ?: "",
            languageMap?.get(language)?.description ?: "",
            purposes,
            specialFeatures,
            languageMap
        )
    }
}
