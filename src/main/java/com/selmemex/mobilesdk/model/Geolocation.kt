package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * Where the device is, as the geolocation service reports it, and whether GDPR applies there.
 */
@Serializable
data class Geolocation(
    val country: String? = null,
    val region: String? = null,
    val gdprApplies: Boolean? = null
)
