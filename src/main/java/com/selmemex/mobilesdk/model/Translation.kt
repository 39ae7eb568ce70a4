/*
 * Holds a nullable name, description and legal description, serializable through both
 * kotlinx.serialization and Java serialization. Equality, hashing and toString are built field by
 * field with Apache Commons Lang builders.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable
import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder
import org.apache.commons.lang3.builder.ToStringBuilder

@Serializable
data class Translation(
    val name: String?,
    val description: String?,
    val descriptionLegal: String?
) : java.io.Serializable {

    /**
     * Identity returns true first; null or non-Translation arguments are unequal, and two null
     * fields count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Translation) return false

        return EqualsBuilder()
            .append(name, other.name)
            .append(description, other.description)
            .append(descriptionLegal, other.descriptionLegal)
            .isEquals
    }

    /**
     * Hashes the same three fields that equals compares, so equal instances share a hash code.
     */
    override fun hashCode(): Int =
        HashCodeBuilder()
            .append(name)
            .append(description)
            .append(descriptionLegal)
            .toHashCode()

    override fun toString(): String =
        ToStringBuilder(this)
            .append("name", name)
            .append("description", description)
            .append("descriptionLegal", descriptionLegal)
            .toString()
}
