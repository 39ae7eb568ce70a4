package com.selmemex.mobilesdk.ui.adapter.item

/**
 * Receives the taps of a vendor row with a switch: the row itself and its switch.
 */
internal interface GroupSwitchListener {
    fun onVendorClick(vendorId: Int, vendorIndex: Int)

    fun onSwitchClick(vendorIndex: Int)
}
