package com.selmemex.mobilesdk.builder.vendors

import com.selmemex.mobilesdk.tcstring.builder.BitWriter
import com.selmemex.mobilesdk.util.VendorIdUtils

/**
 * Reads a vendor segment: 3 type bits, the 16-bit max vendor id, the range flag at bit 19, then
 * ranges or a bit field from bit 20.
 */
class VendorSegmentData(private val bits: BitWriter) : VendorSegment {

    override fun toByteArray(): ByteArray = bits.toByteArray()

    override fun getVendorIds(): Set<Int> =
        if (bits.getBit(19)) {
            VendorIdUtils.fromRanges(20, bits)
        } else {
            (1..bits.readBits(3, 16)).filterTo(hashSetOf()) { bits.getBit(19 + it) }
        }
}
