/*
 * Models a consent purpose as a serializable Room row in the purposes table, with per-language
 * text held in languageMap and stored through TranslationMapConverter. Ids above
 * CUSTOM_PURPOSE_OFFSET mark custom purposes, and isCustom, formattedName and getIdForTCString all
 * branch on that same threshold. getTranslated builds a copy whose text comes from languageMap for
 * a language code. The companion maps selected ids to drawable resources.
 */
package com.selmemex.mobilesdk.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.selmemex.mobilesdk.ConsentSdk.Companion.CUSTOM_PURPOSE_OFFSET
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.database.TranslationMapConverter
import kotlinx.serialization.Serializable
import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder
import org.apache.commons.lang3.builder.ToStringBuilder

@Serializable
@Entity(tableName = "purposes")
@TypeConverters(TranslationMapConverter::class)
data class Purpose(
    @PrimaryKey val id: Int,
    val name: String? = null,
    val description: String? = null,
    val descriptionLegal: String? = null,
    var languageMap: Map<String, Translation>? = null
) {

    /**
     * Non-custom purposes get a trailing " *", while custom ones show the name alone.
     */
    val formattedName: String
        get() = name + if (isCustom) "" else " *"

    val isCustom: Boolean
        get() = id > CUSTOM_PURPOSE_OFFSET

    companion object Icons {
        private val icons = mutableMapOf(
            Pair(1, R.drawable.ic_16),
            Pair(2, R.drawable.ic_17),
            Pair(3, R.drawable.ic_18),
            Pair(4, R.drawable.ic_19),
            Pair(5, R.drawable.ic_20),
            Pair(6, R.drawable.ic_21),
            Pair(7, R.drawable.ic_22),
            Pair(8, R.drawable.ic_23),
            Pair(9, R.drawable.ic_24),
            Pair(10, R.drawable.ic_25),
            Pair(25, R.drawable.ic_70),
            Pair(26, R.drawable.ic_10),
            Pair(27, R.drawable.ic_72),
            Pair(28, R.drawable.ic_71),
            Pair(29, R.drawable.ic_74),
            Pair(30, R.drawable.ic_73)
        )

        /**
         * Ids with no mapped icon yield 0 rather than null, so callers must treat 0 as no icon.
         */
        fun getIconById(id: Int) = icons[id] ?: 0
    }

    /**
     * For "en" the same instance comes back unchanged. For other codes, each text field comes from
     * that language's Translation and falls back to an empty string when the map, language or
     * field is missing. languageMap is carried over so the copy can be translated again.
     */
    fun getTranslated(language: String): Purpose {
        if (language == "en") {
            return this
        }
        return Purpose(
            this.id,
            this.languageMap?.get(language)?.name ?: "",
            this.languageMap?.get(language)?.description ?: "",
            this.languageMap?.get(language)?.descriptionLegal ?: "",
            this.languageMap
        )
    }

    // Custom purposes are stored with an offset of 24 on top of their TC string id
    fun getIdForTCString(): Int {
        // An id equal to CUSTOM_PURPOSE_OFFSET + 3 gives 3. Ids at or below the offset pass
        // through unchanged.
        return if (this.id > CUSTOM_PURPOSE_OFFSET) this.id - CUSTOM_PURPOSE_OFFSET else this.id
    }

    /**
     * equals and hashCode use the same five fields, so equal purposes always hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Purpose) return false
        return EqualsBuilder()
            .append(id, other.id)
            .append(name, other.name)
            .append(description, other.description)
            .append(descriptionLegal, other.descriptionLegal)
            .append(languageMap, other.languageMap)
            .isEquals
    }

    override fun hashCode(): Int {
        return HashCodeBuilder()
            .append(id)
            .append(name)
            .append(description)
            .append(descriptionLegal)
            .append(languageMap)
            .toHashCode()
    }

    override fun toString(): String {
        return ToStringBuilder(this)
            .append("id", id)
            .append("name", name)
            .append("description", description)
            .append("descriptionLegal", descriptionLegal)
            .append("languageMap", languageMap)
            .toString()
    }
}
