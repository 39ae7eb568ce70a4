package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * Disclosure configuration; every value is optional.
 *
 * @property stacks List of stack IDs
 */
@Serializable
data class Disclosure(
    val hideCustomPurposes: Boolean? = null,
    val hide: Boolean? = null,
    val stacks: List<Int>? = null
)
