/*
 * Fetches the global vendor list, returning the SDK's success flag unchanged.
 */
package com.selmemex.mobilesdk

internal object VendorSyncTask {

    suspend fun run(): Boolean {
        return ConsentSdk.instance.fetchGlobalVendorList()
    }
}
