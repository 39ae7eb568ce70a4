package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * Delays configuration; every value is optional.
 */
@Serializable
data class Delay(
    val accept: Long? = null,
    val reject: Long? = null,
    val vendorChange: Long? = null,
    val configChange: Long? = null
)
