/*
 * Performs one background refresh: the vendor-list and configuration fetches start concurrently
 * and both are awaited. Only if the vendor list loaded does it start the deferred subscriber
 * update and load translations for the current configuration and language. Consent is uploaded
 * only after translations succeed. The final subscriber update and the daily-active-user event are
 * then launched whatever the outcome.
 */
package com.selmemex.mobilesdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal object SilentUpdateWorker {

    suspend fun run(scope: CoroutineScope) {
        val vendorDeferred = scope.async { VendorSyncTask.run() }
        val configurationDeferred = scope.async { ConfigurationSyncTask.run() }

        val isGvlLoaded = vendorDeferred.await()
        configurationDeferred.await()

        if (isGvlLoaded) {
            scope.launch(Dispatchers.Default) {
                UpdateSubscribersTask().runDeferredUpdate()
            }
            val isTranslationLoaded = ConsentSdk.instance.translationRepository?.loadTranslations(
                ConsentSdk.instance.configManager?.getConfiguration(),
                ConsentSdk.instance.resolveLanguage()
            )
            // A null result, as from a missing repository, counts as not loaded, so nothing is
            // uploaded.
            if (isTranslationLoaded == true) ConsentSdk.instance.consentUploader?.upload(
                ConsentSdk.instance.configManager?.getConfiguration(),
                ConsentSdk.instance.translationRepository?.translations
            )
        }

        // Final update and daily-active-user event always run, but this function does not wait for
        // them.
        scope.launch {
            UpdateSubscribersTask().runFinalUpdate()
        }

        scope.launch {
            DailyActiveUsersTask.run()
        }
    }
}
