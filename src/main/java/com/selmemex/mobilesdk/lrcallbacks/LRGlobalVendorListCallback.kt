package com.selmemex.mobilesdk.lrcallbacks

import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.model.VendorList

/**
 * Receives the loaded global vendor list, or null with the error.
 */
interface LRGlobalVendorListCallback {
    fun invoke(vendorList: VendorList?, error: Error?)
}
