/*
 * Holds one vendor-list feature as a serializable Room row, with its translations in a map stored
 * through a type converter. getTranslated builds a new Feature from one language's entry in that
 * map. equals, hashCode and toString are written by hand with commons-lang builders over the same
 * five fields, the language map included.
 */
package com.selmemex.mobilesdk.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.selmemex.mobilesdk.database.TranslationMapConverter
import kotlinx.serialization.Serializable
import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder
import org.apache.commons.lang3.builder.ToStringBuilder

/**
 * Object containing data for a vendor's feature.
 */
@Serializable
@Entity(tableName = "features")
@TypeConverters(TranslationMapConverter::class)
data class Feature(
    @PrimaryKey val id: Int,
    val name: String? = null,
    val description: String? = null,
    val descriptionLegal: String? = null,
    var languageMap: Map<String, Translation>? = null
) {

    /**
     * Returns a copy with texts in the given language, or this object for English. A language
     * missing from the map gives empty strings; the map is kept so the copy can be translated again.
     */
    fun getTranslated(language: String): Feature {
        // English is what the fields already hold, so no copy is made. Any other code builds a
        // copy, even one that is not in the map.
        if (language == "en") {
            return this
        }
        // Because equals compares the texts too, a translated copy equals the original only when
        // its texts match the English ones.
        return Feature(
            this.id,
            this.languageMap?.get(language)?.name ?: "",
            this.languageMap?.get(language)?.description ?: "",
            this.languageMap?.get(language)?.descriptionLegal ?: "",
            this.languageMap
        )
    }

    /**
     * Identity short-cut first, then a type check, so null or a non-Feature gives false before any
     * field is read.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Feature) return false
        // Compares all five fields. languageMap uses the map's own equals, so two maps with the
        // same entries match.
        return EqualsBuilder()
            .append(id, other.id)
            .append(name, other.name)
            .append(description, other.description)
            .append(descriptionLegal, other.descriptionLegal)
            .append(languageMap, other.languageMap)
            .isEquals
    }

    /**
     * Hashes the same five fields that equals compares, so equal objects always get equal hash
     * codes.
     */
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
        // Prints every field by name, the whole language map included, in the builder's default
        // style.
        return ToStringBuilder(this)
            .append("id", id)
            .append("name", name)
            .append("description", description)
            .append("descriptionLegal", descriptionLegal)
            .append("languageMap", languageMap)
            .toString()
    }
}
