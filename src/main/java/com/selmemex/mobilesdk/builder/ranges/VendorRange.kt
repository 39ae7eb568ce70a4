package com.selmemex.mobilesdk.builder.ranges

import com.selmemex.mobilesdk.tcstring.builder.BitWriter

/**
 * One vendor id (start == end) or an inclusive range of ids, as a range entry of a TC string.
 */
data class VendorRange(val start: Int, val end: Int) {

    private val isRange get() = end != start

    /**
     * Writes the range flag, the 16-bit start id and, for a range, the 16-bit end id; returns the
     * next free bit index.
     */
    fun encode(bits: BitWriter, bitIndex: Int): Int {
        if (isRange) bits.setBit(bitIndex) else bits.clearBit(bitIndex)
        bits.writeBits(bitIndex + 1, 16, start)
        if (isRange) bits.writeBits(bitIndex + 17, 16, end)
        return bitIndex + bitLength()
    }

    fun bitLength(): Int = if (isRange) 33 else 17
}
