/*
 * Retrofit GET for geolocation; the leading slash targets the base URL's host root.
 */
package com.selmemex.mobilesdk.network

import com.selmemex.mobilesdk.model.Geolocation
import retrofit2.Response
import retrofit2.http.GET

internal interface GeolocationService {
    @GET("/")
    suspend fun fetchGeolocation(): Response<Geolocation>
}
