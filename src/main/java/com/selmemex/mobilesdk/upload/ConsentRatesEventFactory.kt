package com.selmemex.mobilesdk.upload

import com.selmemex.mobilesdk.ConfigHolder
import com.selmemex.mobilesdk.consent.ConsentPreferences
import com.selmemex.mobilesdk.model.ConsentRatesEvent
import com.selmemex.mobilesdk.model.ConsentRatesEvent.ConsentType
import com.selmemex.mobilesdk.model.VendorList

/**
 * Builds the consent-rates event sent with each consent log and answered by getConsentType().
 */
internal object ConsentRatesEventFactory {

    /**
     * Any stored string counts as a partial consent until [populate] reads the accept/deny flags.
     * The vendor total is the configured vendors when the configuration names any, else the
     * vendors of the list.
     */
    fun create(
        tcString: String,
        acString: String,
        vendorList: VendorList?,
        configurationProvider: ConfigHolder?,
        gdprApplies: Int?,
        tcfCompliant: Boolean
    ): ConsentRatesEvent {
        val configuration = configurationProvider?.getConfiguration()
        val listedVendors = vendorList?.vendorsList?.map { it.id }.orEmpty()
        val configuredVendors = configuration?.consentDataConfig?.vendors.orEmpty()
        return ConsentRatesEvent(
            consentType = if (tcString.isEmpty() && acString.isEmpty()) ConsentType.NO_CONSENT else ConsentType.PARTIAL,
            appId = configuration?.appId,
            accountId = configuration?.configurationVersion,
            gdprApplies = gdprApplies,
            tcfCompliant = tcfCompliant,
            totalVendors = if (configuredVendors.isNotEmpty()) configuredVendors.size else listedVendors.size
        )
    }

    /**
     * Takes the consent type from the stored accept-all / deny-all flags and counts the vendors
     * whose bit is set in IABTCF_VendorConsents.
     */
    fun populate(event: ConsentRatesEvent, preferences: ConsentPreferences?) {
        if (preferences == null || event.consentType == ConsentType.NO_CONSENT) return
        event.consentType = when {
            preferences.isConsentAccept -> ConsentType.ACCEPT_ALL
            preferences.isConsentDeny -> ConsentType.DENY_ALL
            else -> ConsentType.PARTIAL
        }
        event.vendorsAllowed = preferences.vendorConsents.orEmpty().count { it == '1' }
    }
}
