package com.selmemex.mobilesdk.model

/**
 * The answer of checkConsent for one vendor: whether it has consent and legitimate interest.
 */
data class VendorConsent(
    val id: Int,
    val consent: Boolean,
    val legitimateInterest: Boolean
)
