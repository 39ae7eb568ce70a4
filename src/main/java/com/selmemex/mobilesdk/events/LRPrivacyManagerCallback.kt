package com.selmemex.mobilesdk.events

import com.selmemex.mobilesdk.Error

/**
 * Receives the SDK's events and errors.
 */
interface LRPrivacyManagerCallback {
    fun eventFired(event: LREvent)
    fun didReceiveError(error: Error)
}
