package com.selmemex.mobilesdk.model

/**
 * The kind of consent stored, as sent with each consent log and answered by getConsentType().
 */
data class ConsentRatesEvent(
    var consentType: ConsentType = ConsentType.NO_CONSENT,
    var appId: String? = null,
    var accountId: Int? = null,
    var gdprApplies: Int? = null,
    var tcfCompliant: Boolean = false,
    var vendorsAllowed: Int = 0,
    var totalVendors: Int = 0
) {
    enum class ConsentType {
        NO_CONSENT,
        ACCEPT_ALL,
        DENY_ALL,
        PARTIAL
    }
}
