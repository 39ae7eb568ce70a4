package com.selmemex.mobilesdk

/**
 * Brings the SDK's subscribers up to date after a silent update.
 */
internal class UpdateSubscribersTask {

    /**
     * Runs once the vendor list loaded: ConsentManager takes the loaded configuration and list.
     */
    suspend fun runDeferredUpdate() {
        ConsentSdk.instance.refreshConsentState()
    }

    /**
     * Always runs at the end: the TCF event listeners get the current TC data.
     */
    suspend fun runFinalUpdate() {
        ConsentSdk.instance.notifyTcfListeners()
    }
}
