package com.selmemex.mobilesdk.lrcallbacks

import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.model.configuration.Configuration

/**
 * Receives the loaded configuration, or null with the error.
 */
interface LRConfigurationCallback {
    fun invoke(configuration: Configuration?, error: Error?)
}
