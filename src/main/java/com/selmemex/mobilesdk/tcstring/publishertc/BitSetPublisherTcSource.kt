/*
 * Reads publisher TC purpose sets from a BitWriter at fixed bit offsets, and turns each set bit
 * into a 1-based purpose number. The standard and legitimate-interest blocks are fixed, while both
 * custom blocks move with the 6-bit count at offset 51.
 */
package com.selmemex.mobilesdk.tcstring.publishertc

import com.selmemex.mobilesdk.tcstring.builder.BitWriter

/**
 * Implementation of [PublisherTcSource] that reads the publisher TC fields from a bit field.
 */
internal class BitSetPublisherTcSource(

    /**
     * BitWriter to read bits from.
     */
    private val bits: BitWriter

) : PublisherTcSource {

    override fun toByteArray(): ByteArray {
        return bits.toByteArray()
    }

    override fun getPurposes(): Set<Int> {
        // Bits 3 to 26 map to purposes 1 to 24; for example, a set bit 5 gives purpose 3.
        val purposesRange = 3 until 27
        val purposes = HashSet<Int>()
        for (bitIndex in purposesRange) {
            if (bits.getBit(bitIndex)) {
                purposes.add(bitIndex - purposesRange.first + 1)
            }
        }
        return purposes
    }

    override fun getPurposesLI(): Set<Int> {
        val purposesLIRange = 27..50
        val purposesLI = HashSet<Int>()
        for (bitIndex in purposesLIRange) {
            if (bits.getBit(bitIndex)) {
                purposesLI.add(bitIndex - purposesLIRange.first + 1)
            }
        }
        return purposesLI
    }

    override fun getCustomPurposesLI(): Set<Int> {
        // With numCustomPurposes 2, bits 59 to 60 are read; with 0 the range is empty and so is
        // the set.
        val customPurposesLIRange = 57 + numCustomPurposes..56 + (numCustomPurposes * 2)
        val customPurposesLI = HashSet<Int>()
        for (bitIndex in customPurposesLIRange) {
            if (bits.getBit(bitIndex)) {
                customPurposesLI.add(bitIndex - customPurposesLIRange.first + 1)
            }
        }
        return customPurposesLI
    }

    override fun getCustomPurposes(): Set<Int> {
        // Custom purpose N is bit 56 + N, so this block ends just before the custom
        // legitimate-interest block.
        val customPurposesRange = 57..56 + numCustomPurposes
        val customPurposesLI = HashSet<Int>()
        for (bitIndex in customPurposesRange) {
            if (bits.getBit(bitIndex)) {
                customPurposesLI.add(bitIndex - customPurposesRange.first + 1)
            }
        }
        return customPurposesLI
    }

    /**
     * Number of custom purposes, stored as a 6-bit value at offset 51.
     */
    val numCustomPurposes: Int
        get() = bits.getInt(51, 6)
}
