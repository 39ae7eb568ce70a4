package com.selmemex.mobilesdk.model.tcfcommands

/**
 * The TCF v2 TCData that getTCData and event listeners receive. Maps are keyed by the id as text,
 * as the TCF API hands them out.
 */
data class TCData(
    val tcString: String,
    val tcfPolicyVersion: Int,
    val cmpId: Int,
    val cmpVersion: Int,
    val gdprApplies: Boolean?,
    var eventStatus: String,
    val cmpStatus: String,
    var listenerId: String? = null,
    val isServiceSpecific: Boolean,
    val useNonStandardStacks: Boolean,
    val publisherCC: String?,
    val purposeOneTreatment: Boolean,
    val outOfBand: OutOfBand,
    val purpose: Consents,
    val vendor: Consents,
    val specialFeatureOptins: Map<String, Boolean>,
    val publisher: Publisher
) {
    data class Consents(
        val consents: Map<String, Boolean>,
        val legitimateInterests: Map<String, Boolean>
    )

    /**
     * restrictions: purpose id to (vendor id to restriction type).
     */
    data class Publisher(
        val consents: Map<String, Boolean>,
        val legitimateInterests: Map<String, Boolean>,
        val customPurpose: Consents,
        val restrictions: Map<String, Map<String, Int>>
    )
}
