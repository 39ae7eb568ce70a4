package com.selmemex.mobilesdk.tcstring.publishertc

/**
 * Specifies where & how to read the publisher tc field.
 */
interface PublisherTcSource {

    fun toByteArray(): ByteArray

    /**
     * Numbers start at 1, counted from the field's first bit.
     */
    fun getPurposes(): Set<Int>

    fun getPurposesLI(): Set<Int>

    fun getCustomPurposesLI(): Set<Int>

    fun getCustomPurposes(): Set<Int>
}
