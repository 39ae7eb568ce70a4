/*
 * Holds the app id and fallback Configuration that LRPrivacyManager.configure passes on.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.model.configuration.Configuration

data class LRPrivacyManagerConfig (val appId: String, val fallbackConfiguration: Configuration)
