/*
 * Holds four nullable sets of integer purpose IDs, standard and custom, for kotlinx serialization.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * A null set is kept distinct from an empty one.
 */
@Serializable
data class PublisherTCStringData(
    val purposesAllowed: Set<Int>?,
    val purposesLIAllowed: Set<Int>?,
    val customPurposesAllowed: Set<Int>?,
    val customPurposesLIAllowed: Set<Int>?
)
