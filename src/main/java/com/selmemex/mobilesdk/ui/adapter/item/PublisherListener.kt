package com.selmemex.mobilesdk.ui.adapter.item

/**
 * Receives a tap on a vendor group row.
 */
internal interface PublisherListener {
    fun onVendorClicked(vendorId: Int, groupPosition: Int)
}
