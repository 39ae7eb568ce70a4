package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.model.configuration.Configuration

/**
 * Holds the live [Configuration]: the fetched one, or the configured fallback until it arrives.
 */
internal class ConfigHolder(configuration: Configuration? = null) {

    @Volatile
    private var configuration: Configuration? = configuration

    fun getConfiguration(): Configuration? = configuration

    fun setConfiguration(configuration: Configuration?) {
        this.configuration = configuration
    }
}
