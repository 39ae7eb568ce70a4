package com.selmemex.mobilesdk.model

import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import kotlinx.serialization.Serializable

/**
 * The fields of a TC string's core segment; times are epoch milliseconds.
 */
@Serializable
data class CoreTCStringData(
    val created: Long,
    val lastUpdated: Long,
    val cmpId: Int,
    val consentScreen: Int,
    val consentLanguage: String,
    val vendorListVersion: Int,
    val tcfPolicyVersion: Int,
    val isServiceSpecific: Boolean,
    val useNonStandardStacks: Boolean,
    val specialFeatureOptIns: Set<Int>,
    val purposesConsent: Set<Int>,
    val purposesLITransparency: Set<Int>,
    val purposeOneTreatment: Boolean,
    val publisherCountryCode: String,
    val vendorConsents: Set<Int>,
    val vendorLegitimateInterests: Set<Int>,
    val publisherRestrictions: Set<PublisherRestrictionEntry>
)
