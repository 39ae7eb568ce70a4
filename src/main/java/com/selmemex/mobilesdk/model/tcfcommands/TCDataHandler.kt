/*
 * Serves the __tcfapi getTCData command. executeCommand checks the callback and context, builds
 * preferences and a repository from the context, and passes them to getTcData. Its result goes to
 * the callback, with success meaning it is non-null. The TC string is parsed only when it is
 * non-empty, and a missing segment falls back to an empty map or a default.
 */
package com.selmemex.mobilesdk.model.tcfcommands

import android.content.Context
import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.consent.ConsentPreferences
import com.selmemex.mobilesdk.database.PrivacyDataRepository
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.TcDataCallback
import com.selmemex.mobilesdk.tcstring.builder.TcStringCodec
import com.selmemex.mobilesdk.util.critical

/**
 * Builds TCData from the stored IABTCF_ values: the binary strings give the purpose, special
 * feature and publisher maps, the stored vendor list the vendor ids, the TC string the
 * restrictions and out-of-band vendors.
 */
internal class TCDataHandler {

    /**
     * Without a context (before initialize) the callback gets (null, false). A payload list of
     * vendor ids limits the vendor maps to those vendors.
     */
    suspend fun executeCommand(callBack: Any?, payload: Any?, context: Context?) {
        // A wrong callback type is logged and the callback is not called at all, unlike the
        // no-context case below.
        if (callBack !is TcDataCallback) {
            critical("__tcfapi: getTCData unexpected callback type.")
            return
        }
        if (context == null) {
            callBack.invoke(null, false)
            critical("Unable to access local storage.")
            return
        }
        val preferences = ConsentPreferences(PreferenceManager.getDefaultSharedPreferences(context))
        // A payload that is not a collection gives null, so every stored vendor id is used.
        // Non-numeric items are dropped: [3, "x", 7.0] gives {3, 7}.
        val vendorIds = (payload as? Collection<*>)?.mapNotNull { (it as? Number)?.toInt() }?.toSet()
        val tcData = getTcData(PrivacyDataRepository(context), preferences, vendorIds)
        callBack.invoke(tcData, tcData != null)
    }

    suspend fun getTcData(
        repository: PrivacyDataRepository,
        preferences: ConsentPreferences,
        vendorIds: Set<Int>? = null
    ): TCData? {
        // A missing TC string counts as empty. It skips parsing and sets eventStatus to
        // "cmpuishown".
        val tcString = preferences.tcString.orEmpty()
        // Sorted, so the vendor maps list ids in ascending order.
        val vendors = (vendorIds ?: repository.getVendorIds()).sorted()
        val encoded = if (tcString.isNotEmpty()) TcStringCodec().parse(tcString) else null
        // Groups restrictions by purpose, then maps each entry's vendors to its type, counting a
        // null type as 0. For example, purpose 2 with type 1 for vendors 5 and 9 gives {"2": {"5":
        // 1, "9": 1}}. If a vendor appears under two entries of one purpose, toMap keeps the later
        // type.
        val restrictions = encoded?.coreSegment?.getPublisherRestrictions().orEmpty()
            .groupBy { it.purposeId.toString() }
            .mapValues { (_, entries) ->
                entries.flatMap { e -> e.vendors.orEmpty().map { it.toString() to (e.restrictionType ?: 0) } }.toMap()
            }
        // isServiceSpecific is true when there is no parsed core segment, and cmpStatus is always
        // "loaded" here.
        return TCData(
            tcString = tcString,
            tcfPolicyVersion = preferences.policyVersion,
            cmpId = preferences.cmpSdkId,
            cmpVersion = preferences.cmpSdkVersion,
            gdprApplies = preferences.gdprApplies?.let { it == 1 },
            eventStatus = if (tcString.isEmpty()) "cmpuishown" else "tcloaded",
            cmpStatus = "loaded",
            isServiceSpecific = encoded?.coreSegment?.isServiceSpecific() ?: true,
            useNonStandardStacks = preferences.useNonStandardStacks == 1,
            publisherCC = preferences.publisherCc,
            purposeOneTreatment = preferences.purposeOneTreatment == 1,
            outOfBand = OutOfBand(
                vendorMap(encoded?.allowedVendorsSegment?.getVendorIds()),
                vendorMap(encoded?.disclosedVendorsSegment?.getVendorIds())
            ),
            purpose = TCData.Consents(
                bitMap(preferences.purposeConsents),
                bitMap(preferences.purposeLegitimateInterests)
            ),
            vendor = TCData.Consents(
                vendors.associate { it.toString() to isSet(preferences.vendorConsents, it) },
                vendors.associate { it.toString() to isSet(preferences.vendorLegitimateInterests, it) }
            ),
            specialFeatureOptins = bitMap(preferences.specialFeaturesOptIns),
            publisher = TCData.Publisher(
                bitMap(preferences.publisherConsent),
                bitMap(preferences.publisherLegitimateInterests),
                TCData.Consents(
                    bitMap(preferences.publisherCustomPurposesConsents),
                    bitMap(preferences.publisherCustomPurposesLegitimateInterests)
                ),
                restrictions
            )
        )
    }

    /** "101" gives {"1": true, "2": false, "3": true}. */
    private fun bitMap(bits: String?): Map<String, Boolean> =
        bits.orEmpty().mapIndexed { index, c -> (index + 1).toString() to (c == '1') }.toMap()

    /**
     * Vendor id n reads character n-1, and a null or too short string counts as not set. For
     * example, isSet("01", 2) is true and isSet("01", 5) is false.
     */
    private fun isSet(bits: String?, id: Int): Boolean = bits?.getOrNull(id - 1) == '1'

    /**
     * Out-of-band vendors map only to true; a missing segment gives an empty map.
     */
    private fun vendorMap(ids: Set<Int>?): Map<String, Boolean> = ids.orEmpty().associate { it.toString() to true }
}
