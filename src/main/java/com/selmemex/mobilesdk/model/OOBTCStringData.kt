/*
 * Serializes one nullable, mutable integer set under the key vendorsAllowed.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

@Serializable
data class OOBTCStringData(
    val vendorsAllowed: MutableSet<Int>?
)
