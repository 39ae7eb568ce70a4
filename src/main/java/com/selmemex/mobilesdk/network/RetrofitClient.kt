/*
 * Builds one Retrofit instance over an OkHttp client and exposes typed proxies for five endpoint
 * interfaces. The constructor does all the work: it sets timeouts, installs a
 * kotlinx.serialization JSON converter, binds the base URL and creates each service once. Every
 * getter then returns that same proxy, and all calls share one HTTP client.
 */
package com.selmemex.mobilesdk.network

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import okhttp3.MediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

@ExperimentalSerializationApi
internal class RetrofitClient(baseUrl: String) {

    private val vendorsService: VendorsService
    private val logsService: LogsService
    private val configurationService: ConfigurationService
    private val geolocationService: GeolocationService
    private val languageService: LanguageService

    init {
        // Connecting, reading and writing each fail after 10 seconds without progress, surfacing
        // as an IOException from the suspend call.
        val okHttpClient = OkHttpClient()
            .newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()

        val contentType = MediaType.get("application/json")
        // Unknown response fields are skipped instead of failing decoding, so extra server keys do
        // not break the models.
        val json = Json {
            ignoreUnknownKeys = true
        }
        // Relative endpoint paths resolve against baseUrl, which Retrofit requires to end with a
        // slash.
        val retrofit = Retrofit.Builder()
            .addConverterFactory(json.asConverterFactory(contentType))
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .build()

        vendorsService = retrofit.create(VendorsService::class.java)
        logsService = retrofit.create(LogsService::class.java)
        configurationService = retrofit.create(ConfigurationService::class.java)
        geolocationService = retrofit.create(GeolocationService::class.java)
        languageService = retrofit.create(LanguageService::class.java)
    }

    internal fun getVendorsService(): VendorsService {
        return vendorsService
    }

    internal fun getConfigurationService(): ConfigurationService {
        return configurationService
    }

    internal fun getGeolocationService(): GeolocationService {
        return geolocationService
    }

    internal fun getLanguageService(): LanguageService {
        return languageService
    }

    internal fun getLogsService(): LogsService {
        return logsService
    }
}
