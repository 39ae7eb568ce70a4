/*
 * Reads the fields of an encoded consent string from a BitWriter by bit position, implementing
 * TcString. Header fields come from fixed offsets, and the vendor consent section starts at bit
 * 230. The later vendor legitimate interest and publisher restriction sections are found by
 * measuring the sections before them. Nothing is cached, so those getters decode the earlier
 * sections again on each call.
 */
package com.selmemex.mobilesdk.tcstring.core

import com.selmemex.mobilesdk.tcstring.builder.BitWriter
import com.selmemex.mobilesdk.util.Instant
import com.selmemex.mobilesdk.util.VendorBitEncoder
import com.selmemex.mobilesdk.util.VendorIdUtils
import java.util.Locale

@Suppress("MagicNumber")
internal class TcStringDecoder(private val bits: BitWriter) : TcString {

    override fun toByteArray(): ByteArray = bits.toByteArray()

    /**
     * A 36-bit epoch value that starts at bit 6; the last-updated value follows straight after it
     * at bit 42 (6 + 36).
     */
    override fun getCreated(): Instant = bits.getInstantFromEpoch(6, 36)

    override fun getLastUpdated(): Instant = bits.getInstantFromEpoch(42, 36)

    override fun getCmpId() = bits.readBits(78, 12)

    override fun getVendorListVersion() = bits.readBits(120, 12)

    override fun getConsentScreen() = bits.readBits(102, 6)

    override fun getTcfPolicyVersion() = bits.readBits(132, 6)

    override fun isServiceSpecific() = bits.getBit(138)

    override fun isUseNonStandardStacks() = bits.getBit(139)

    /**
     * Case conversion ignores the device's locale, so an "i" stays a plain "i" in every locale.
     */
    override fun getConsentLanguage() = bits.getSixBitString(108, 12).lowercase(Locale.ROOT)

    override fun getPublisherCountryCode() = bits.getSixBitString(201, 12).uppercase(Locale.ROOT)

    override fun getPurposeLegitimateInterests(): Set<Int> =
        hashSetOf<Int>().apply {
            for (i in 176..199) {
                if (bits.getBit(i)) add(i - 176 + 1)
            }
        }

    /**
     * Bit i maps to purpose i - 152 + 1, so bit 152 is purpose 1 and bit 175 is purpose 24. The
     * other purpose and special feature sets use the same mapping from their own start bits.
     */
    override fun getPurposeConsents(): Set<Int> =
        hashSetOf<Int>().apply {
            for (i in 152..175) {
                if (bits.getBit(i)) add(i - 152 + 1)
            }
        }

    override fun getSpecialFeatureOptIns(): Set<Int> =
        hashSetOf<Int>().apply {
            for (i in 140..151) {
                if (bits.getBit(i)) add(i - 140 + 1)
            }
        }

    override fun isPurposeOneTreatment(): Boolean = bits.getBit(200)

    /**
     * The legitimate interest section starts with a 16-bit count, then one range flag bit, then
     * the data. With a 10-bit consent bitfield the section starts at 240, the flag is at 256 and
     * the data at 257.
     */
    private fun getVendorLegitimateInterestsDataOffset() = getVendorLegitimateInterestsFlagOffset() + 1

    private fun getVendorLegitimateInterestsFlagOffset() = getVendorLegitimateInterestsOffset() + 16

    /**
     * Start is 230 plus the length of the consent data: for range encoding, VendorBitEncoder
     * recomputes that length from the decoded ids; for a bitfield, it is the count read at bit
     * 213.
     */
    private fun getVendorLegitimateInterestsOffset() =
        230 + if (isVendorConsentsRangeEncoded()) {
            val vendorConsents = getVendorConsents()
            val ranges = VendorIdUtils.VendorIdCodec.toVendorRanges(vendorConsents)
            VendorBitEncoder.computeBitsLength(vendorConsents, ranges)
        } else {
            getVendorConsentsCount()
        }

    /**
     * Restrictions follow the legitimate interest data, whose length is measured the same way as
     * the consent section.
     */
    private fun getPublisherRestrictionsOffset() =
        getVendorLegitimateInterestsDataOffset() + if (isVendorLegitimateInterestsRangeEncoded()) {
            val vendorLegitimateInterests = getVendorLegitimateInterests()
            val ranges = VendorIdUtils.VendorIdCodec.toVendorRanges(vendorLegitimateInterests)
            VendorBitEncoder.computeBitsLength(vendorLegitimateInterests, ranges)
        } else {
            getVendorLegitimateInterestsCount()
        }

    /**
     * For a bitfield, bit 230 is vendor 1.
     */
    override fun getVendorConsents(): Set<Int> {
        val offset = 230
        return if (isVendorConsentsRangeEncoded()) {
            VendorIdUtils.fromRanges(offset, bits)
        } else {
            hashSetOf<Int>().apply {
                for (i in offset until offset + getVendorConsentsCount())
                    if (bits.getBit(i)) add(i - offset + 1)
            }
        }
    }

    override fun getVendorLegitimateInterests(): Set<Int> {
        val offset = getVendorLegitimateInterestsDataOffset()
        return if (isVendorLegitimateInterestsRangeEncoded()) {
            VendorIdUtils.fromRanges(offset, bits)
        } else {
            hashSetOf<Int>().apply {
                for (i in offset until offset + getVendorLegitimateInterestsCount())
                    if (bits.getBit(i)) add(i - offset + 1)
            }
        }
    }

    override fun getPublisherRestrictions(): Set<PublisherRestrictionEntry> {
        val offset = getPublisherRestrictionsOffset()
        // A 12-bit restriction count; zero leaves the loop empty and gives an empty set.
        val numRestrictions = bits.readBits(offset, 12)
        return hashSetOf<PublisherRestrictionEntry>().apply {
            var currentOffset = offset + 12
            for (i in 1..numRestrictions) {
                val purpose = bits.readBits(currentOffset, 6)
                val restrictionType = bits.readBits(currentOffset + 6, 2)
                val vendorsCount = bits.readBits(currentOffset + 8, 12)
                val vendors = mutableSetOf<Int>().apply {
                    // Skips the 6-bit purpose, 2-bit type and 12-bit vendor count just read.
                    currentOffset += 20
                    // Each vendor entry: a range flag bit, a 16-bit start id and, for ranges, a 16-bit end id
                    for (j in 1..vendorsCount) {
                        val range = bits.getBit(currentOffset++)
                        val start = bits.readBits(currentOffset, 16)
                        currentOffset += 16
                        if (range) {
                            // A range from 5 to 7 adds 5, 6 and 7 and uses 33 bits; an end below
                            // the start adds nothing.
                            for (k in start..bits.readBits(currentOffset, 16)) add(k)
                            currentOffset += 16
                        } else {
                            add(start)
                        }
                    }
                }
                // Entries are data classes in a hash set, so identical restrictions collapse into
                // one.
                add(PublisherRestrictionEntry(purpose, restrictionType, vendors))
            }
        }
    }

    /**
     * Reads the same 16 bits at 213 as getVendorConsentsCount, so the bitfield length equals the
     * maximum vendor id.
     */
    override fun getMaxVendorId() = bits.readBits(213, 16)

    fun getVendorLegitimateInterestsCount() = bits.readBits(getVendorLegitimateInterestsOffset(), 16)
    fun getVendorConsentsCount() = bits.readBits(213, 16)

    fun isVendorLegitimateInterestsRangeEncoded() = bits.getBit(getVendorLegitimateInterestsFlagOffset())
    /**
     * The consent range flag is at bit 229, just before the consent data at 230.
     */
    fun isVendorConsentsRangeEncoded() = bits.getBit(229)
}
