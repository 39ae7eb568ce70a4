/*
 * Retrofit GET that downloads the vendor list JSON relative to the base URL.
 */
package com.selmemex.mobilesdk.network

import com.selmemex.mobilesdk.model.VendorList
import retrofit2.Response
import retrofit2.http.GET

internal interface VendorsService {
    @GET("vendor-list.json")
    suspend fun fetchVendorList(): Response<VendorList>
}
