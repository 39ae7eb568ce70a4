/*
 * Retrofit GET call that downloads the configuration JSON, resolved relative to the client's base
 * URL.
 */
package com.selmemex.mobilesdk.network

import com.selmemex.mobilesdk.model.configuration.Configuration
import retrofit2.Response
import retrofit2.http.GET

internal interface ConfigurationService {
    @GET("gdpr-mobile-examplecorp.json")
    suspend fun fetchConfiguration(): Response<Configuration>
}
