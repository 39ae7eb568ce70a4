/*
 * Builds a per-language map of vendor lists for consent text from two sources: bundled JSON assets
 * for each supported locale and a network fetch for the selected language. loadTranslations runs
 * both loads at the same time on the IO dispatcher. It then waits for the bundled load before
 * storing the fetched list, so a fetched list replaces a bundled one under the same key. The
 * companion functions work separately, picking one language's localization or topic list out of a
 * Configuration by looking up a field by name.
 */
package com.selmemex.mobilesdk.translation

import android.annotation.SuppressLint

import com.selmemex.mobilesdk.consent.VendorListLoader
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.LangTopic
import com.selmemex.mobilesdk.network.RetrofitClient
import com.selmemex.mobilesdk.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal class TranslationRepository(private val client: RetrofitClient,
                                     private val vendorListSource: VendorListLoader?) : BaseRepository() {

    /**
     * Keys are lowercase two-letter codes from assets, plus the selected language exactly as
     * passed in. Values may be null when an asset load returned null. Nothing clears the map, so
     * entries pile up across calls.
     */
    var translations: MutableMap<String, VendorList?>? = mutableMapOf()
        private set

    /**
     * Returns true when a fetched list exists or the language is exactly "en". Any other case
     * returns false, including exceptions. For example, "de" with a failed request returns false
     * even if a bundled "de" entry was stored.
     */
    suspend fun loadTranslations(configuration: Configuration?, selectedLanguage: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val loadFallbackTranslationsJob = async { loadFallbackTranslations(configuration) }
            val selectedLanguageTranslationJob = async { fetchSelectedLanguage(selectedLanguage) }

            // Awaiting this first means the put below runs after every bundled put.
            loadFallbackTranslationsJob.await()
            // If the selected language is the fallback language, that will always be en, and we don't want to make another
            // attempt to get the translation, since we already know it will be null.
            when (val variant = selectedLanguageTranslationJob.await()) {
                null -> when (selectedLanguage) {
                    "en" -> true
                    else -> false
                }
                else -> {
                    translations?.put(selectedLanguage, variant)
                    true
                }
            }
        } catch (e: Exception) {
            Logger.d(this, "Error occurred while getting translations. $e")
            false
        }
    }

    internal suspend fun fetchSelectedLanguage(selectedLanguage: String): VendorList? {
        // The check is exact, so "en-US" is not skipped here and is requested as "en" below.
        if (selectedLanguage == FALLBACK_LANGUAGE) {
            return null
        }
        Logger.i(this@TranslationRepository, "Fetching selected language translations...")
        return try {
            // Keeps the first two characters, so "pt-BR" becomes "pt". Case is left as given,
            // unlike the bundled keys.
            val languageSupported = if (selectedLanguage.length > 2) selectedLanguage.substring(0, 2) else selectedLanguage
            val localizationResponse = client.getLanguageService().fetchPurposes(languageSupported)
            Logger.v(this@TranslationRepository, "Localization: $localizationResponse")
            if (localizationResponse.isSuccessful) {
                val translationModel = localizationResponse.body()
                // A null body returns null, which the caller treats like a failed request.
                translationModel?.parseVendorList()
                translationModel
            } else {
                Logger.d(this@TranslationRepository, "Fetching selected language error. ${localizationResponse.message()}")
                null
            }
        } catch (e: Exception) {
            Logger.d(this@TranslationRepository, "Fetching selected language error. $e")
            null
        }
    }

    /**
     * A null configuration or locale list adds nothing. A null vendorListSource stores a null
     * value for each non-English locale. Locales sharing a prefix, such as "de-DE" and "de-AT",
     * load the same asset twice, and the last one is kept.
     */
    internal suspend fun loadFallbackTranslations(configuration: Configuration?) {
        Logger.v(this@TranslationRepository, "Loading fallback translations...")
        configuration?.supportedLocales?.let { supportedLocales ->
            supportedLocales.forEach { locale ->
                val lang = if (locale.length > 2) locale.substring(0, 2).toLowerCase() else locale.toLowerCase()
                // English is skipped, so no "en" key ever comes from assets.
                if (lang != FALLBACK_LANGUAGE) {
                    val fallbackTranslations = vendorListSource?.loadVendorList("purposes-$lang.json")
                    fallbackTranslations?.parseVendorList()
                    translations?.put(lang, fallbackTranslations)
                }
            }
        }
        Logger.v(this@TranslationRepository, "Loading fallback translations finished.")
    }

    companion object {
        private const val FALLBACK_LANGUAGE = "en"

        // Reads the field named after the language code; falls back to English on failure.
        @SuppressLint("DefaultLocale")
        fun readLocalization(selectedLanguage: String, configuration: Configuration?): LangLocalization? {
            if (configuration == null) {
                Logger.w(this, "Localization not available.")
                return null
            }
            return try {
                // The field name must match the string exactly, such as "de". A missing field
                // throws and falls to the English value in the catch. A null localization returns
                // null without reaching that fallback.
                configuration.localization?.javaClass?.getDeclaredField(selectedLanguage)
                    ?.also { it.isAccessible = true }
                    ?.get(configuration.localization) as LangLocalization?
            } catch (e: Exception) {
                Logger.w(this, "Localization not available. ${e.localizedMessage}")
                configuration.localization?.en
            }
        }

        // Reads the field named after the language code; falls back to English on failure.
        @SuppressLint("DefaultLocale")
        fun readTopics(selectedLanguage: String, configuration: Configuration?): List<LangTopic>? {
            if (configuration == null) {
                Logger.w(this, "Topics not available.")
                return null
            }
            return try {
                // This is the same lookup as readLocalization, applied to topics. A null topics
                // object returns null, not the English list.
                configuration.topics?.javaClass?.getDeclaredField(selectedLanguage)
                    ?.also { it.isAccessible = true }
                    ?.get(configuration.topics) as List<LangTopic>?
            } catch (e: Exception) {
                Logger.w(this, "Topics not available. ${e.localizedMessage}")
                configuration.topics?.en
            }
        }
    }
}
