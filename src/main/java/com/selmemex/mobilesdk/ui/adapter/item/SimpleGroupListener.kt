package com.selmemex.mobilesdk.ui.adapter.item

/**
 * Receives a tap on a vendor row without a switch.
 */
internal interface SimpleGroupListener {
    fun onVendorClick(vendorId: Int, vendorIndex: Int)
}
