package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.tcstring.builder.BitWriter
import com.selmemex.mobilesdk.builder.ranges.VendorRange
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import kotlin.math.min

/**
 * Encoder for encoding vendor Ids into BitSet and PublisherRestrictions
 */
class VendorBitEncoder {

    companion object {
        /**
         * Encoding Vendor Ids to BitSet
         */
        fun encodeVendorBits(
            bitWriter: BitWriter,
            startingBit: Int,
            vendorIds: Set<Int>
        ): Int {
            // Id n goes to bit startingBit + n - 1, covering ids 1..max. Ids 0 or below are not
            // written. For example, {1, 3} writes 1,0,1 and returns startingBit + 3. An empty set
            // writes nothing.
            for (i in 0 until (vendorIds.maxOrNull() ?: 0)) {
                if (vendorIds.contains(i + 1)) {
                    bitWriter.setBit(startingBit + i)
                } else {
                    bitWriter.clearBit(startingBit + i)
                }
            }
            return startingBit + (vendorIds.maxOrNull() ?: 0)
        }

        /**
         * Encoding ranges to BitSet
         */
        fun encodeRanges(
            bitWriter: BitWriter,
            startingBit: Int,
            vendorIdRanges: List<VendorRange>
        ): Int {
            var index = startingBit
            // The range count takes a fixed 12-bit header ahead of the ranges.
            bitWriter.writeBits(index, 12, vendorIdRanges.size)
            index += 12
            for (r in vendorIdRanges) {
                // Each range writes its own bits and returns the next free index.
                index = r.encode(bitWriter, index)
            }
            return index
        }

        /**
         * Compute the length of Vendor Ids BitField
         */
        fun computeBitsLength(vendorBits: Set<Int>, ranges: List<VendorRange>): Int {
            // Bitfield length is the highest id. The smaller of that and the ranges length
            // (including the 12-bit header) is returned.
            return min(vendorBits.maxOrNull() ?: 0, computeRangesSize(ranges))
        }

        /**
         * Convert Vendor BitField to String
         */
        fun toBitString(
            vendorCount: Int,
            vendorIds: Set<Int>?
        ): String {
            var ret = ""
            for (i in 0 until vendorCount) {
                // vendorIds must be non-null whenever vendorCount > 0. Position i holds id i + 1.
                ret += if (vendorIds!!.contains(i + 1)) "1" else "0"
            }
            return ret
        }

        /**
         * Build String representation for convert Publisher Restrictions String
         */
        fun restrictionToString(restriction: PublisherRestrictionEntry): String {
            var ret = ""
            for (i in 0 until (restriction.vendors?.maxOrNull() ?: 0)) {
                // A listed id gets restrictionType and any other id gets "_". For example, vendors
                // {2} with type "1" gives "_1".
                ret += if (restriction.vendors!!.contains(i + 1)) restriction.restrictionType else "_"
            }
            return ret
        }

        /**
         * Compute the bit length of the encoded ranges
         */
        private fun computeRangesSize(ranges: List<VendorRange>): Int {
            // Starts at 12 for the range-count header.
            var size = 12
            for (r in ranges) {
                size += r.bitLength()
            }
            return size
        }

        /**
         * Compute Publisher Restrictions size
         */
        fun computeRestrictionsSize(
            restrictions: Set<PublisherRestrictionEntry?>?
        ): Int {
            // 12 bits for the restriction count.
            var size = 12
            if (restrictions != null) {
                restrictions.forEach {
                    val r = VendorIdUtils.VendorIdCodec.toVendorRanges(it?.vendors ?: setOf())
                    // Each entry adds 8 bits on top of its ranges. A null entry or null vendors
                    // counts as an empty range list.
                    size += computeRangesSize(r) + 8
                }
            }
            return size
        }
    }
}
