/*
 * Holds one special feature as a serializable Room row in the special_features table, with its
 * translations stored through TranslationMapConverter. The companion looks up a drawable for an
 * id, getTranslated derives per-language copies from languageMap, and equals, hashCode and
 * toString all cover the same five fields.
 */
package com.selmemex.mobilesdk.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.database.TranslationMapConverter
import kotlinx.serialization.Serializable
import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder
import org.apache.commons.lang3.builder.ToStringBuilder

/**
 * Object containing data for vendor's special feature.
 */
@Serializable
@Entity(tableName = "special_features")
@TypeConverters(TranslationMapConverter::class)
data class SpecialFeature(
        @PrimaryKey val id: Int,
        val name: String? = null,
        val description: String? = null,
        val descriptionLegal: String? = null,
        var languageMap: MutableMap<String, Translation>? = null) {

    companion object Icons {
        /**
         * Only ids 1, 2 and 25 to 30 have an entry.
         */
        private val icons = mutableMapOf(Pair(1, R.drawable.ic_23),
                Pair(2, R.drawable.ic_24),
                Pair(25, R.drawable.ic_70),
                Pair(26, R.drawable.ic_10),
                Pair(27, R.drawable.ic_72),
                Pair(28, R.drawable.ic_71),
                Pair(29, R.drawable.ic_74),
                Pair(30, R.drawable.ic_73))

        /**
         * Returns 0 for any id without an entry, such as 3.
         */
        fun getIconById(id: Int): Int {
            return icons[id] ?: 0
        }
    }

    fun getFormattedName(): String {
        // Uses isCustom: id 5 gives "name *", while id 20 gives just the name; a null name prints
        // as "null".
        return "$name${if (isCustom) "" else " *"}"
    }

    /**
     * Returns a copy with texts in the given language, or this object for English.
     */
    fun getTranslated(language: String): SpecialFeature {
        // Any code other than "en" builds a copy; a missing language or a missing field yields
        // empty strings rather than nulls, and the copy shares the same languageMap instance as
        // this object.
        return if (language != "en") SpecialFeature(id,
                languageMap?.get(language)?.name ?: "",
                languageMap?.get(language)?.description ?: "",
                languageMap?.get(language)?.descriptionLegal ?: "",
                languageMap)
        else this
    }

    /**
     * Get if custom.
     */
    val isCustom: Boolean
        get() = id > 12

    override fun toString(): String {
        return ToStringBuilder(this)
                .append("id", id)
                .append("name", name)
                .append("description", description)
                .append("descriptionLegal", descriptionLegal)
                .append("languageMap", languageMap)
                .toString()
    }

    /**
     * Equals.
     *
     * @param other Object being compared.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is SpecialFeature) {
            return false
        }
        // languageMap takes part, so two features with identical texts but different translations
        // are unequal.
        return EqualsBuilder()
                .append(id, other.id)
                .append(name, other.name)
                .append(description, other.description)
                .append(descriptionLegal, other.descriptionLegal)
                .append(languageMap, other.languageMap)
                .isEquals
    }

    /**
     * Hash Code.
     */
    override fun hashCode(): Int {
        // Appends the same fields as equals, so equal objects hash alike.
        return HashCodeBuilder()
                .append(id)
                .append(name)
                .append(description)
                .append(descriptionLegal)
                .append(languageMap)
                .toHashCode()
    }

}
