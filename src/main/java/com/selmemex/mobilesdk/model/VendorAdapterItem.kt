package com.selmemex.mobilesdk.model

/**
 * One row of the consent screen's lists; [type] is one of the adapter's row constants, and the
 * other fields are filled as that row kind needs them.
 */
data class VendorAdapterItem(
    val type: Int? = null,
    val id: Int? = null,
    val name: String? = null,
    val title: String? = null,
    val description: String? = null,
    val legalText: String? = null,
    var isTurned: Boolean? = null,
    val isCustom: Boolean? = null,
    val claimsConsent: Boolean? = null
)
