/*
 * Serializable record with one nullable string whose null default lets decoding succeed when its
 * key is missing.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

@Serializable
data class NoticeConfig (
    val resurfacingElaboration: String? = null
)
