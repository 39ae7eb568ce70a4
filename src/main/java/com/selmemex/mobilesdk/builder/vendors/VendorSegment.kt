package com.selmemex.mobilesdk.builder.vendors

/**
 * An allowed or disclosed vendors segment of a TC string.
 */
interface VendorSegment {

    fun toByteArray(): ByteArray

    fun getVendorIds(): Set<Int>
}
