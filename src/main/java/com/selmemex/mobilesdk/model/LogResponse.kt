/*
 * Holds two nullable strings decoded from the capitalized JSON keys SequenceNumber and ShardId.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LogResponse(
    @SerialName("SequenceNumber")
    val sequenceNumber: String?,
    @SerialName("ShardId")
    val shardId: String?
)
