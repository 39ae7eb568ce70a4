/*
 * Keeps consent state in one SharedPreferences instance: consent fields under the IabTcfKey names
 * and the SDK's own fields under the SelmeMexKey names, all read and written through a small set
 * of private helpers. Reads return null for absent strings and -1 for absent ints; writes go
 * through their own editor with apply(). Building the class writes a set of default values
 * whenever no TC string is stored yet. cacheStoredValues copies every stored entry whose key
 * matches either key set into a pending map, and flushPendingValues writes that map back and
 * empties it, so a flush only does anything after a cache.
 */
package com.selmemex.mobilesdk.consent

import android.content.SharedPreferences
import com.selmemex.mobilesdk.util.ConsentConstants.IabTcfKey
import com.selmemex.mobilesdk.util.ConsentConstants.SelmeMexKey
import com.selmemex.mobilesdk.util.ConsentConstants.iabTcfKeys
import com.selmemex.mobilesdk.util.ConsentConstants.selmeMexKeys

/**
 * Every value lives in the given SharedPreferences; the class holds no copy of it apart from the
 * pending map, so other code that writes to the same preferences is seen on the next read.
 */
internal class ConsentPreferences(
    private val preferences: SharedPreferences
) {

    /**
     * Runs during construction, before pendingValues further down is initialized, so it may only
     * touch preferences. A stored empty TC string counts as absent, so the defaults are written
     * again in that case too.
     */
    init {
        if (tcString.isNullOrEmpty())
            setConsentDefaults("AA", 0)
    }

    // region TCF Core
    val addtlConsent: String?
        get() = readString(IabTcfKey.IABTCF_ADDTLCONSENT_KEY.value)

    fun setAddtlConsent(addtlConsent: String) = writeString(IabTcfKey.IABTCF_ADDTLCONSENT_KEY.value, addtlConsent)

    /**
     * Unlike gdprApplies, this returns readInt's -1 as is when nothing is stored, so callers see
     * -1 rather than null.
     */
    val cmpSdkId: Int
        get() = readInt(IabTcfKey.IABTCF_CMP_SDK_ID_KEY.value)

    val cmpSdkVersion: Int
        get() = readInt(IabTcfKey.IABTCF_CMP_SDK_VERSION_KEY.value)

    /**
     * readInt returns -1 for a missing key, and that is mapped to null. A stored 0 or 1 comes back
     * unchanged, but a stored -1 also reads as null.
     */
    val gdprApplies: Int?
        get() = readInt(IabTcfKey.IABTCF_GDPR_APPLIES_KEY.value).takeIf { it != -1 }

    fun setGdprApplies(gdprApplies: Int) = writeInt(IabTcfKey.IABTCF_GDPR_APPLIES_KEY.value, gdprApplies)

    val policyVersion: Int
        get() = readInt(IabTcfKey.IABTCF_POLICY_VERSION_KEY.value)

    val publisherConsent: String?
        get() = readString(IabTcfKey.IABTCF_PUBLISHER_CONSENT_KEY.value)

    fun setPublisherConsent(publisherConsent: String) =
        writeString(IabTcfKey.IABTCF_PUBLISHER_CONSENT_KEY.value, publisherConsent)

    val publisherCc: String?
        get() = readString(IabTcfKey.IABTCF_PUBLISHER_CC_KEY.value)

    val publisherCustomPurposesConsents: String?
        get() = readString(IabTcfKey.IABTCF_PUBLISHER_CUSTOM_PURPOSES_CONSENTS_KEY.value)

    fun setPublisherCustomPurposesConsents(publisherCustomPurposesConsents: String) =
        writeString(IabTcfKey.IABTCF_PUBLISHER_CUSTOM_PURPOSES_CONSENTS_KEY.value, publisherCustomPurposesConsents)

    val publisherCustomPurposesLegitimateInterests: String?
        get() = readString(IabTcfKey.IABTCF_PUBLISHER_CUSTOM_PURPOSES_LEGITIMATE_INTERESTS_KEY.value)

    fun setPublisherCustomPurposesLegitimateInterests(publisherCustomPurposesLegitimateInterests: String) =
        writeString(
            IabTcfKey.IABTCF_PUBLISHER_CUSTOM_PURPOSES_LEGITIMATE_INTERESTS_KEY.value,
            publisherCustomPurposesLegitimateInterests
        )

    val publisherLegitimateInterests: String?
        get() = readString(IabTcfKey.IABTCF_PUBLISHER_LEGITIMATE_INTERESTS_KEY.value)

    fun setPublisherLegitimateInterests(publisherLegitimateInterests: String) =
        writeString(IabTcfKey.IABTCF_PUBLISHER_LEGITIMATE_INTERESTS_KEY.value, publisherLegitimateInterests)

    /**
     * The key is the restrictions prefix with the purpose id appended, so purposeId 3 gives prefix
     * + "3". Each purpose gets its own entry, and clearPublisherRestrictions removes them all by
     * prefix.
     */
    fun setPublisherRestriction(publisherRestriction: String, purposeId: Int) {
        writeString(IabTcfKey.IABTCF_PUBLISHER_RESTRICTIONS_KEY.value + purposeId, publisherRestriction)
    }

    val purposeConsents: String?
        get() = readString(IabTcfKey.IABTCF_PURPOSE_CONSENTS_KEY.value)

    fun setPurposeConsents(purposeConsents: String) =
        writeString(IabTcfKey.IABTCF_PURPOSE_CONSENTS_KEY.value, purposeConsents)

    val purposeLegitimateInterests: String?
        get() = readString(IabTcfKey.IABTCF_PURPOSE_LEGITIMATE_INTERESTS_KEY.value)

    fun setPurposeLegitimateInterests(purposeLegitimateInterests: String) =
        writeString(IabTcfKey.IABTCF_PURPOSE_LEGITIMATE_INTERESTS_KEY.value, purposeLegitimateInterests)

    val purposeOneTreatment: Int
        get() = readInt(IabTcfKey.IABTCF_PURPOSE_ONE_TREATMENT_KEY.value)

    val specialFeaturesOptIns: String?
        get() = readString(IabTcfKey.IABTCF_SPECIAL_FEATURES_OPT_INS_KEY.value)

    fun setSpecialFeaturesOptIns(specialFeaturesOptIns: String) =
        writeString(IabTcfKey.IABTCF_SPECIAL_FEATURES_OPT_INS_KEY.value, specialFeaturesOptIns)

    val tcString: String?
        get() = readString(IabTcfKey.IABTCF_TC_STRING_KEY.value)

    fun setTcString(tcString: String) = writeString(IabTcfKey.IABTCF_TC_STRING_KEY.value, tcString)

    val useNonStandardStacks: Int?
        get() = readInt(IabTcfKey.IABTCF_USE_NON_STANDARD_STACKS_KEY.value).takeIf { it != -1 }

    fun setUseNonStandardStacks(useNonStandardStacks: Int) =
        writeInt(IabTcfKey.IABTCF_USE_NON_STANDARD_STACKS_KEY.value, useNonStandardStacks)

    val vendorConsents: String?
        get() = readString(IabTcfKey.IABTCF_VENDOR_CONSENTS_KEY.value)

    fun setVendorConsents(vendorConsents: String) =
        writeString(IabTcfKey.IABTCF_VENDOR_CONSENTS_KEY.value, vendorConsents)

    val vendorLegitimateInterests: String?
        get() = readString(IabTcfKey.IABTCF_VENDOR_LEGITIMATE_INTERESTS_KEY.value)

    fun setVendorLegitimateInterests(vendorLegitimateInterests: String) =
        writeString(IabTcfKey.IABTCF_VENDOR_LEGITIMATE_INTERESTS_KEY.value, vendorLegitimateInterests)
    // endregion

    // region SDK
    val auditId: String?
        get() = readString(SelmeMexKey.LIVE_RAMP_AUDIT_ID_KEY.value)

    fun setAuditId(auditId: String) = writeString(SelmeMexKey.LIVE_RAMP_AUDIT_ID_KEY.value, auditId)

    val cmpTcString: String?
        get() = readString(SelmeMexKey.LIVE_RAMP_TC_STRING_KEY.value)

    fun setCmpTcString(tcString: String) = writeString(SelmeMexKey.LIVE_RAMP_TC_STRING_KEY.value, tcString)

    /**
     * Uses a literal key instead of a SelmeMexKey entry. It is stored as an Int and reads -1 until
     * first set.
     */
    var dailyActiveUsers: Int
        get() = readInt("LR_daily_active_users")
        set(value) = writeInt("LR_daily_active_users", value)

    val appIdTime: String?
        get() = readString(SelmeMexKey.APP_ID_TIME.value)

    fun setAppIdTime(appIdTime: String) = writeString(SelmeMexKey.APP_ID_TIME.value, appIdTime)

    /**
     * Stored as a decimal string, not a Long. A missing entry reads as 0, and a stored string that
     * is not a whole number makes toLong throw NumberFormatException.
     */
    var lastUserInteractionTime: Long
        get() = (readString(SelmeMexKey.LAST_USER_INTERACTION_TIME.value) ?: "0").toLong()
        set(value) = writeString(SelmeMexKey.LAST_USER_INTERACTION_TIME.value, value.toString())

    var nextResurfaceTime: Long
        get() = (readString(SelmeMexKey.NEXT_RESURFACE_TIME.value) ?: "0").toLong()
        set(value) = writeString(SelmeMexKey.NEXT_RESURFACE_TIME.value, value.toString())

    /**
     * String.toBoolean is true only for "true", ignoring case. Any other stored text, or a missing
     * entry, reads as false.
     */
    var isGvlUpdated: Boolean
        get() = readString(SelmeMexKey.GVL_UPDATED.value)?.toBoolean() ?: false
        set(value) = writeString(SelmeMexKey.GVL_UPDATED.value, value.toString())

    var isConfigurationUpdated: Boolean
        get() = readString(SelmeMexKey.CONFIGURATION_UPDATED.value)?.toBoolean() ?: false
        set(value) = writeString(SelmeMexKey.CONFIGURATION_UPDATED.value, value.toString())

    var isConsentDeny: Boolean
        get() = readString(SelmeMexKey.CONSENT_DENY.value)?.toBoolean() ?: false
        set(value) = writeString(SelmeMexKey.CONSENT_DENY.value, value.toString())

    var isConsentAccept: Boolean
        get() = readString(SelmeMexKey.CONSENT_ACCEPT.value)?.toBoolean() ?: false
        set(value) = writeString(SelmeMexKey.CONSENT_ACCEPT.value, value.toString())
    // endregion

    fun setConsentDefaults(publisherCC: String, purposeOneTreatment: Int) {
        // Each call below writes with its own apply(), so the five values are not stored as one
        // atomic edit.
        setCmpSdkId()
        setCmpSdkVersion()
        setPolicyVersion()
        setPublisherCc(publisherCC)
        setPurposeOneTreatment(purposeOneTreatment)
    }

    fun setCmpSdkId() {
        // The CMP id, CMP version and policy version are fixed constants, so every call writes the
        // same values again.
        writeInt(IabTcfKey.IABTCF_CMP_SDK_ID_KEY.value, 3)
    }

    fun setCmpSdkVersion() {
        writeInt(IabTcfKey.IABTCF_CMP_SDK_VERSION_KEY.value, 1)
    }

    fun setPolicyVersion() {
        writeInt(IabTcfKey.IABTCF_POLICY_VERSION_KEY.value, 2)
    }

    fun setPublisherCc(publisherCC: String) {
        writeString(IabTcfKey.IABTCF_PUBLISHER_CC_KEY.value, publisherCC)
    }

    fun setPurposeOneTreatment(purposeOneTreatment: Int) {
        writeInt(IabTcfKey.IABTCF_PURPOSE_ONE_TREATMENT_KEY.value, purposeOneTreatment)
    }

    fun clearPublisherRestrictions() {
        // The matching keys are copied into a list before anything is removed, so the removals do
        // not change the map being filtered.
        val publisherRestrictionKeys = preferences.all.keys.filter { it.startsWith(IabTcfKey.IABTCF_PUBLISHER_RESTRICTIONS_KEY.value) }
        publisherRestrictionKeys.forEach { removeKey(it) }
    }

    // Values collected by cacheStoredValues until flushPendingValues writes them back
    private var pendingValues = hashMapOf<String, Any>()

    /**
     * Each value is written with its own apply(), which updates the in-memory preferences at once
     * and saves to disk in the background.
     */
    fun flushPendingValues() {
        with(pendingValues) {
            forEach { (key, value) ->
                // Only String and Int values are written back
                if (value is String) writeString(key, value)
                // A value of any other type is skipped. cacheStoredValues only puts in what
                // readValue returns, which is a String or an Int.
                if (value is Int) writeInt(key, value)
            }
        }
        // The map is replaced, not cleared, so a second flush with no cacheStoredValues in between
        // writes nothing.
        pendingValues = hashMapOf()
    }

    /**
     * Values storage mechanisms
     */
    private fun readString(key: String): String? = preferences.getString(key, null)
    /**
     * The read helpers fall back to null for strings and -1 for ints. That is where the -1 checks
     * in gdprApplies and useNonStandardStacks come from.
     */
    private fun writeString(key: String, value: String) = preferences.edit().putString(key, value).apply()
    private fun readInt(key: String): Int = preferences.getInt(key, -1)
    private fun writeInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()
    private fun removeKey(key: String) = preferences.edit().remove(key).apply()

    // Stored values are Strings or Ints; reading an Int as a String throws ClassCastException
    private fun readValue(key: String): Any? = try {
        // If the key holds an Int, getString throws and the Int is read instead. The result is
        // null only if the key holds a String that is null.
        readString(key)
    } catch (e: ClassCastException) {
        readInt(key)
    }

    private fun isIabTcfKey(key: String): Boolean =
        iabTcfKeys.any {
            // Any key that begins with the restrictions prefix counts as a TCF key, whatever
            // suffix follows it, so every per-purpose restriction key is cached.
            key == it.value || key.startsWith(IabTcfKey.IABTCF_PUBLISHER_RESTRICTIONS_KEY.value)
        }

    private fun isSdkKey(key: String): Boolean =
        selmeMexKeys.any { key == it.value }

    fun cacheStoredValues() {
        val sharedPrefKeys = preferences.all
        // Only keys are taken from the map; each value is read again through readValue. A key
        // matching both sets is read twice and simply overwrites its own pending entry. A value
        // stored with another type, such as a Boolean, makes readValue throw.
        sharedPrefKeys.forEach { (prefKey, _) -> if (isIabTcfKey(prefKey)) pendingValues[prefKey] = readValue(prefKey)!! }
        sharedPrefKeys.forEach { (prefKey, _) -> if (isSdkKey(prefKey)) pendingValues[prefKey] = readValue(prefKey)!! }
    }
}
