package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * Colours of the consent screen for one mode (day or night), as "#rrggbb" strings.
 */
@Serializable
data class UiConfig(
    val paragraphFontColor: String? = null,
    val tabTitleFontColor: String? = null,
    val accentFontColor: String? = null,
    val backgroundColor: String? = null
)
