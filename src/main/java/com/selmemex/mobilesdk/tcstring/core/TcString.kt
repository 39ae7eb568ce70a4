/*
 * Exposes the decoded fields of a consent string as id sets, counts, flags, text and instants, and
 * gives the raw bytes through toByteArray. getTimestamp defaults to getLastUpdated, so the two
 * agree unless an implementation overrides it.
 */
package com.selmemex.mobilesdk.tcstring.core

import com.selmemex.mobilesdk.util.Instant

interface TcString {
    fun toByteArray(): ByteArray
    fun getPurposeConsents(): Set<Int>
    fun getPurposeLegitimateInterests(): Set<Int>
    fun getVendorConsents(): Set<Int>
    fun getSpecialFeatureOptIns(): Set<Int>
    fun getCmpId(): Int
    fun getPublisherCountryCode(): String
    fun getCreated(): Instant
    fun getVendorLegitimateInterests(): Set<Int>
    fun getConsentScreen(): Int
    fun getVendorListVersion(): Int
    fun getTcfPolicyVersion(): Int
    fun isServiceSpecific(): Boolean
    fun isUseNonStandardStacks(): Boolean
    fun getPublisherRestrictions(): Set<PublisherRestrictionEntry>
    fun getLastUpdated(): Instant
    fun getConsentLanguage(): String
    fun getMaxVendorId(): Int
    fun isPurposeOneTreatment(): Boolean

    /**
     * When the consent was last updated.
     */
    fun getTimestamp(): Instant = getLastUpdated()
}
