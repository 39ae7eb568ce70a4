package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The SDK configuration of an app: fetched from the server, or given as the fallback. Every key is
 * optional.
 */
@Serializable
data class Configuration(
    val appId: String? = null,
    val configurationVersion: Int? = null,
    val supportedLocales: List<String>? = null,
    val suppressUserInterface: Boolean? = null,
    val redisplayAfter: Delay? = null,
    val disclosure: Disclosure? = null,
    val consentDataConfig: ConsentDataConfiguration? = null,
    val uiConfig: UiConfigTypes? = null,
    val localization: Localization? = null,
    val topics: Topics? = null
) {
    /**
     * Decodes the configuration JSON, such as a bundled fallback file; null bytes give an empty
     * configuration. Keys the model lacks are skipped; malformed JSON throws.
     */
    constructor(bytes: ByteArray?) : this(decode(bytes))

    private constructor(other: Configuration) : this(
        other.appId,
        other.configurationVersion,
        other.supportedLocales,
        other.suppressUserInterface,
        other.redisplayAfter,
        other.disclosure,
        other.consentDataConfig,
        other.uiConfig,
        other.localization,
        other.topics
    )

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        private fun decode(bytes: ByteArray?): Configuration =
            bytes?.let { json.decodeFromString(serializer(), String(it, Charsets.UTF_8)) } ?: Configuration()
    }
}
