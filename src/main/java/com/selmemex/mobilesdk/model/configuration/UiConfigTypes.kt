/*
 * Serializable holder pairing an optional global UI config with separate dark- and normal-mode
 * configs.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

@Serializable
data class UiConfigTypes(var globalUiConfig: GlobalUIConfig? = null, var darkMode: UiConfig? = null, var normalMode: UiConfig? = null)
