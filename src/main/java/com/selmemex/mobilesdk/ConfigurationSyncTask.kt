/*
 * Refreshes the configuration by delegating to the shared SDK instance.
 */
package com.selmemex.mobilesdk

internal object ConfigurationSyncTask {

    suspend fun run() {
        ConsentSdk.instance.fetchConfiguration()
    }
}
