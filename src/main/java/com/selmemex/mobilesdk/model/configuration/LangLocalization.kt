package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * The consent screen's texts in one language; a missing key decodes as null.
 */
@Serializable
data class LangLocalization(
    val on: String? = null,
    val off: String? = null,
    val alwaysOn: String? = null,
    val consent: String? = null,
    val legitimateInterest: String? = null,
    val legitimateInterestNote: String? = null,
    val moreInfo: String? = null,
    val tip: String? = null,
    val iabExplanation: String? = null,
    val vendorsTitle: String? = null,
    val thirdPartyVendors: String? = null,
    val giveConsentToAll: String? = null,
    val revokeConsentToAll: String? = null,
    val title: String? = null,
    val purposesTitle: String? = null,
    val acceptAll: String? = null,
    val denyAll: String? = null,
    val saveAndExit: String? = null
)
