package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * UI settings shared by day and night mode.
 */
@Serializable
data class GlobalUIConfig(
    val androidCustomFont: AndroidCustomFont? = null
)

/**
 * Fonts the app provides: used only while useCustomProvidedFont is true.
 */
@Serializable
data class AndroidCustomFont(
    val useCustomProvidedFont: Boolean? = null,
    val customRegularFontName: String? = null,
    val customBoldFontName: String? = null
)
