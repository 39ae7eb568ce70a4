package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * The publisher's own purposes (publisher TC): the standard purposes it asks consent or legitimate
 * interest for, the locked ones the user cannot switch off, and its custom purposes.
 */
@Serializable
data class PublisherConfiguration(
    val enabled: Boolean? = null,
    val name: String? = null,
    val purposes: Set<Int>? = null,
    val legIntPurposes: Set<Int>? = null,
    val lockedPurposes: Set<Int>? = null,
    val customPurposes: Set<Int>? = null,
    val customLegIntPurposes: Set<Int>? = null
)
