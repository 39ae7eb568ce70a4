/*
 * Runs the silent update on the IO dispatcher, logging instead of rethrowing any exception.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object SilentUpdateRunner {

    suspend fun run(scope: CoroutineScope) {
        try {
            // withContext returns only after coroutines the worker launches on this scope finish,
            // so their failures also reach the catch.
            withContext(Dispatchers.IO) {
                SilentUpdateWorker.run(this)
            }
        } catch (e: Exception) {
            Logger.d(scope, "Silent update failed: ${e.localizedMessage}")
        }
    }
}
