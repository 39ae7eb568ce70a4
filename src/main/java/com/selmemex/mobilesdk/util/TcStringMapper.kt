/*
 * Copies every field of a parsed TC string's core segment into the request sent with the audit
 * log, and turns the optional out-of-band and publisher segments into their parts of that request.
 * The mapper only reads getters and decodes nothing itself, so the request shows whatever the
 * codec produced.
 */
package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.model.CoreTCStringData
import com.selmemex.mobilesdk.model.OOBTCStringData
import com.selmemex.mobilesdk.model.PublisherTCStringData
import com.selmemex.mobilesdk.model.TCStringDataRequest
import com.selmemex.mobilesdk.tcstring.builder.EncodedConsent

/**
 * Maps the segments of a decoded TC string to the request sent with the audit log.
 */
object TcStringMapper {

    /**
     * Created and last-updated timestamps become epoch milliseconds. Every other core value is
     * passed on as read, so the request's sets and flags are the codec's own.
     */
    fun toRequest(encodedConsent: EncodedConsent): TCStringDataRequest {
        val core = encodedConsent.coreSegment
        // The allowed-vendor, disclosed-vendor and publisher segments may be absent; an absent one
        // gives a null field, not an empty object. Vendor ids are copied into new mutable sets by
        // toMutableSet.
        return TCStringDataRequest(
            core = CoreTCStringData(
                created = core.getCreated().toEpochMilli(),
                lastUpdated = core.getLastUpdated().toEpochMilli(),
                cmpId = core.getCmpId(),
                consentScreen = core.getConsentScreen(),
                consentLanguage = core.getConsentLanguage(),
                vendorListVersion = core.getVendorListVersion(),
                tcfPolicyVersion = core.getTcfPolicyVersion(),
                isServiceSpecific = core.isServiceSpecific(),
                useNonStandardStacks = core.isUseNonStandardStacks(),
                specialFeatureOptIns = core.getSpecialFeatureOptIns(),
                purposesConsent = core.getPurposeConsents(),
                purposesLITransparency = core.getPurposeLegitimateInterests(),
                purposeOneTreatment = core.isPurposeOneTreatment(),
                publisherCountryCode = core.getPublisherCountryCode(),
                vendorConsents = core.getVendorConsents(),
                vendorLegitimateInterests = core.getVendorLegitimateInterests(),
                publisherRestrictions = core.getPublisherRestrictions()
            ),
            oobAllowed = encodedConsent.allowedVendorsSegment?.let { OOBTCStringData(it.getVendorIds().toMutableSet()) },
            oobDisclosed = encodedConsent.disclosedVendorsSegment?.let { OOBTCStringData(it.getVendorIds().toMutableSet()) },
            publisherTCData = encodedConsent.publisherTCSegment?.let {
                // The arguments are positional: standard purposes, their legitimate interests,
                // custom purposes, then the custom purposes' legitimate interests.
                PublisherTCStringData(it.getPurposes(), it.getPurposesLI(), it.getCustomPurposes(), it.getCustomPurposesLI())
            }
        )
    }
}
