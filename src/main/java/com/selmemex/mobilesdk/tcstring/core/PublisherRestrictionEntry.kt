/*
 * Holds one publisher restriction: a purpose, a restriction type and its vendor ids, with the
 * vendor set serialized under the name restrictedVendors.
 */
package com.selmemex.mobilesdk.tcstring.core

import com.selmemex.mobilesdk.model.PubRestrictionType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PublisherRestrictionEntry(
    val purposeId: Int? = null,
    val restrictionType: Int? = null,
    @SerialName("restrictedVendors")
    val vendors: Set<Int>? = null
) {

    /**
     * False if any field is null; otherwise the type must be between NOT_ALLOWED and UNDEFINED
     * inclusive, and the purpose and every vendor must be positive. An empty vendor set passes.
     */
    fun isValid(): Boolean {
        val typeId = restrictionType ?: return false
        val vendorsList = vendors ?: return false
        val purpose = purposeId ?: return false
        return typeId >= PubRestrictionType.NOT_ALLOWED.value &&
                typeId <= PubRestrictionType.UNDEFINED.value &&
                purpose > 0 &&
                vendorsList.all { it > 0 }
    }
}
