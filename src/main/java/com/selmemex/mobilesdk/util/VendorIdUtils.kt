package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.builder.ranges.VendorRange
import com.selmemex.mobilesdk.tcstring.builder.BitWriter

object VendorIdUtils {

    /**
     * Reads a 12-bit range count at offset and the range entries after it into a set of ids.
     */
    fun fromRanges(offset: Int, bits: BitWriter): Set<Int> {
        val ids = hashSetOf<Int>()
        var index = offset + 12
        repeat(bits.readBits(offset, 12)) {
            val isRange = bits.getBit(index)
            val start = bits.readBits(index + 1, 16)
            val end = if (isRange) bits.readBits(index + 17, 16) else start
            ids.addAll(start..end)
            index += if (isRange) 33 else 17
        }
        return ids
    }

    object VendorIdCodec {

        /**
         * Ascending ranges of consecutive ids: {1, 2, 3, 7} gives 1-3 and 7.
         */
        fun toVendorRanges(vendorIds: Set<Int>): List<VendorRange> {
            val ranges = mutableListOf<VendorRange>()
            for (id in vendorIds.sorted()) {
                val last = ranges.lastOrNull()
                if (last != null && last.end + 1 == id) {
                    ranges[ranges.size - 1] = last.copy(end = id)
                } else {
                    ranges.add(VendorRange(id, id))
                }
            }
            return ranges
        }

        /**
         * 1 (ranges) when the encoded length is shorter than the bit field of the highest id,
         * 0 (bit field) otherwise.
         */
        fun rangeEncodingFlag(vendorIds: Set<Int>, bitLength: Int): Int =
            if (bitLength < (vendorIds.maxOrNull() ?: 0)) 1 else 0
    }
}
