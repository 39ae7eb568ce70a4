package com.selmemex.mobilesdk.network

import com.selmemex.mobilesdk.model.Geolocation
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.util.Logger
import retrofit2.Response

/**
 * The SDK's fetches from its server, each against the address [ServerAddresses] holds when it
 * runs. A failed fetch (no network, an error status, an undecodable body) is logged and gives
 * null, so the caller falls back to what it has.
 */
internal object ServerFetcher {

    suspend fun fetchConfiguration(): Configuration? =
        fetch("configuration") { RetrofitClient(ServerAddresses.configuration).getConfigurationService().fetchConfiguration() }

    /** The fetched list comes with its entry lists filled (parseVendorList). */
    suspend fun fetchVendorList(): VendorList? =
        fetch("vendor list") { RetrofitClient(ServerAddresses.vendorList).getVendorsService().fetchVendorList() }
            ?.also { it.parseVendorList() }

    suspend fun fetchGeolocation(): Geolocation? =
        fetch("geolocation") { RetrofitClient(ServerAddresses.geolocation).getGeolocationService().fetchGeolocation() }

    private suspend fun <T> fetch(what: String, call: suspend () -> Response<T>): T? {
        return try {
            val response = call()
            if (response.isSuccessful) {
                response.body()
            } else {
                Logger.d(this, "Fetching $what failed: ${response.code()} ${response.message()}")
                null
            }
        } catch (e: Exception) {
            Logger.d(this, "Fetching $what failed. $e")
            null
        }
    }
}
