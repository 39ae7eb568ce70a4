package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * Body of a daily-active-user post: one per app user and day.
 */
@Serializable
internal data class DauLog(
    val requestId: String,
    val userId: String,
    val appId: String,
    val accountId: Int,
    val os: String,
    val deviceManufacturer: String,
    val timestamp: Long
)
