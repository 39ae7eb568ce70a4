package com.selmemex.mobilesdk

/**
 * Called when the stored consent strings change: the IAB TC string (vendor string) and the LR
 * string of custom vendors and purposes.
 */
interface LRConsentStringUpdateCallback {
    fun vendorStringUpdated(tcString: String)
    fun customVendorStringUpdated(tcString: String)
    fun vendorStringUpdateFailed()
    fun customVendorStringUpdateFailed()
}
