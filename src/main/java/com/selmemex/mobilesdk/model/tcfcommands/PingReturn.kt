package com.selmemex.mobilesdk.model.tcfcommands

/**
 * The TCF v2 answer to the ping command: the CMP's status.
 */
data class PingReturn(
    val gdprApplies: Boolean?,
    val cmpLoaded: Boolean,
    val cmpStatus: String,
    val displayStatus: String,
    val apiVersion: String,
    val cmpVersion: Int?,
    val cmpId: Int?,
    val gvlVersion: Int?,
    val tcfPolicyVersion: Int?
)
