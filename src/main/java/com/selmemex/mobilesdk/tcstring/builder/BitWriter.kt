package com.selmemex.mobilesdk.tcstring.builder

import com.selmemex.mobilesdk.util.Instant

/**
 * Writes and reads the bits of a segment's byte array. Bit 0 is the highest bit of the first
 * byte, and numbers are written most significant bit first.
 */
class BitWriter(private val bytes: ByteArray) {

    fun toByteArray(): ByteArray = bytes

    fun setBit(bitPosition: Int) {
        bytes[bitPosition / 8] = (bytes[bitPosition / 8].toInt() or mask(bitPosition)).toByte()
    }

    fun clearBit(bitPosition: Int) {
        bytes[bitPosition / 8] = (bytes[bitPosition / 8].toInt() and mask(bitPosition).inv()).toByte()
    }

    fun getBit(bitPosition: Int): Boolean = bytes[bitPosition / 8].toInt() and mask(bitPosition) != 0

    fun writeBits(bitStartIdx: Int, totalNumberOfBits: Int, value: Int) =
        writeLong(bitStartIdx, totalNumberOfBits, value.toLong())

    /**
     * Writes the instant as deciseconds since the epoch.
     */
    fun writeBits(bitStartIdx: Int, totalNumberOfBits: Int, value: Instant) =
        writeLong(bitStartIdx, totalNumberOfBits, value.toEpochMilli() / 100)

    /**
     * Writes one letter per 6 bits, 'a' (or 'A') = 0. Null writes nothing.
     */
    fun writeBits(bitStartIdx: Int, totalNumberOfBits: Int, value: String?) {
        value.orEmpty().take(totalNumberOfBits / 6).forEachIndexed { i, letter ->
            writeLong(bitStartIdx + i * 6, 6, (letter.lowercaseChar() - 'a').toLong())
        }
    }

    fun readBits(offset: Int, length: Int): Int = readLong(offset, length).toInt()

    fun getInt(offset: Int, length: Int): Int = readBits(offset, length)

    fun getInstantFromEpoch(offset: Int, length: Int): Instant =
        Instant.ofEpochMilli(readLong(offset, length) * 100)

    fun getSixBitString(offset: Int, length: Int): String =
        (0 until length / 6).map { 'a' + readBits(offset + it * 6, 6) }.joinToString("")

    private fun writeLong(bitStartIdx: Int, totalNumberOfBits: Int, value: Long) {
        for (i in 0 until totalNumberOfBits) {
            if ((value shr (totalNumberOfBits - 1 - i)) and 1L == 1L) setBit(bitStartIdx + i) else clearBit(bitStartIdx + i)
        }
    }

    private fun readLong(offset: Int, length: Int): Long =
        (0 until length).fold(0L) { acc, i -> (acc shl 1) or if (getBit(offset + i)) 1L else 0L }

    private fun mask(bitPosition: Int) = 0x80 ushr (bitPosition % 8)
}
