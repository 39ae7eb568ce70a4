package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * Rule on how to handle large num string data
 */
@Serializable
data class Overflow(val httpGetLimit: Int?)
