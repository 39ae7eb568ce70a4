/*
 * Sends the daily-active-user event, but only once the SDK reports readiness.
 */
package com.selmemex.mobilesdk

internal object DailyActiveUsersTask {

    suspend fun run() {
        if (ConsentSdk.instance.isSdkReady()) {
            ConsentSdk.instance.sendDauEvent()
        }
    }
}
