/*
 * Vendor maps of allowed and disclosed flags, keyed by string vendor identifiers.
 */
package com.selmemex.mobilesdk.model.tcfcommands

data class OutOfBand(
    val allowedVendors: Map<String, Boolean>,
    val disclosedVendors: Map<String, Boolean>
)
