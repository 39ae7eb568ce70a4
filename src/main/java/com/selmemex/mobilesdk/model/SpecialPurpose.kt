/*
 * A Room entity for the special_purposes table, also serializable, holding a purpose's optional
 * name and descriptions plus translations keyed by language code. Callers get a localized copy
 * through getTranslated, a display label through formattedName, and an icon resource through the
 * companion. Equality, hashing and toString cover all five constructor fields.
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

@Serializable
@Entity(tableName = "special_purposes")
@TypeConverters(TranslationMapConverter::class)
data class SpecialPurpose(
    @PrimaryKey
    val id: Int,
    val name: String? = null,
    val description: String? = null,
    val descriptionLegal: String? = null,
    var languageMap: Map<String, Translation>? = null
) {

    /**
     * Appends " *" only to non-custom purposes, so id 3 named "Ads" renders as "Ads *", while id
     * 25 keeps its plain name.
     */
    val formattedName
        get() = "$name${if (!isCustom) " *" else ""}"

    /**
     * Ids above 24 count as custom: 24 is standard and 25 is custom.
     */
    val isCustom
        get() = id > 24

    /**
     * Any language other than "en" yields a copy whose texts come from languageMap, and
     * languageMap itself carries over unchanged. A null map or a missing language gives empty
     * strings, not the English text. "en" returns this same instance.
     */
    fun getTranslated(language: String): SpecialPurpose {
        return if (language != "en") {
            copy(
                name = languageMap?.get(language)?.name ?: "",
                description = languageMap?.get(language)?.description ?: "",
                descriptionLegal = languageMap?.get(language)?.descriptionLegal ?: ""
            )
        } else this
    }

    companion object Icons {
        private val icons = mutableMapOf(
            1 to R.drawable.ic_26,
            2 to R.drawable.ic_27,
            25 to R.drawable.ic_70,
            26 to R.drawable.ic_10,
            27 to R.drawable.ic_72,
            28 to R.drawable.ic_71,
            29 to R.drawable.ic_74,
            30 to R.drawable.ic_73
        )

        /**
         * Ids without a mapped icon, such as 3, return 0.
         */
        fun getIconById(id: Int) = icons[id] ?: 0
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is SpecialPurpose) return false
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
