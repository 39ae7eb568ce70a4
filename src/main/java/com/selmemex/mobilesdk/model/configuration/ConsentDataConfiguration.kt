package com.selmemex.mobilesdk.model.configuration

import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null so absent keys still decode; a missing vendor set fails isValid,
 * while missing restrictions pass.
 */
@Serializable
data class ConsentDataConfiguration(

    val vendors: Set<Int>? = null,

    val handleLegIntOnAcceptAndDenyAll: Boolean? = null,

    val publisher: PublisherConfiguration? = null,
    var publisherRestrictions: Set<PublisherRestrictionEntry?>? = null
) {
    // Valid only when no restriction is invalid and a vendor set is present with all ids positive
    fun isValid() =
        publisherRestrictions?.all { it?.isValid() != false } != false &&
                vendors?.all { it > 0 } == true
}
