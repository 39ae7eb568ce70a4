package com.selmemex.mobilesdk.tcstring.publishertc

/**
 * Contains the publisher TC field.
 */
data class PublisherTCEntry(

    /**
     * Publisher can further restrict purposes on a publisher basis.
     */
    val pubPurposes: Set<Int>,

    /**
     * Publisher can also further restrict purposes on a publisher basis which they have established
     * a legal ground through legitimate interests.
     */
    val pubPurposesLI: Set<Int>,

    /**
     * Number of specifically negotiated purposes between Publisher and Vendor.
     */
    val numOfCustomPurposes: Int,

    /**
     * Support for specifically negotiated purposes between Publisher and Vendor.
     */
    val pubCustomPurposes: Set<Int>,

    /**
     * Support for specifically negotiated purposes between Publisher and Vendor through use of
     * legitimate interests as a legal ground.
     */
    val pubCustomPurposesLI: Set<Int>
)
