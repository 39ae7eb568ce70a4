package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * Body of a consent log post: a unique request id and the log itself.
 */
@Serializable
internal data class AuditLog(
    val requestId: String,
    val data: LogData
)
