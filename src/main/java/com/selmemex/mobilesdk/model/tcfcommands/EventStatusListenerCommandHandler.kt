/*
 * Keeps TCF event listeners in one map in the companion object, so every handler instance shares
 * it. addListener checks the version and callback type, builds consent preferences and the privacy
 * repository from the Context passed as parameter, loads TC data through TCDataHandler, then
 * registers the callback under a fresh id and calls it at once. removeListener takes that id as
 * its parameter and reports through RemoveListenerCallback whether an entry was removed. notify
 * pushes freshly loaded TC data to every registered listener, but only after a successful event.
 */
package com.selmemex.mobilesdk.model.tcfcommands

import android.content.Context

import androidx.preference.PreferenceManager

import com.selmemex.mobilesdk.ConsentSdk
import com.selmemex.mobilesdk.consent.ConsentPreferences
import com.selmemex.mobilesdk.database.PrivacyDataRepository
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.RemoveListenerCallback
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.TcDataCallback
import com.selmemex.mobilesdk.util.IdProvider
import com.selmemex.mobilesdk.util.critical
import com.selmemex.mobilesdk.util.debug

class EventStatusListenerCommandHandler {

    suspend fun addListener(version: Int, callback: Any?, parameter: Any?) {
        when {
            // Only versions above 2 are rejected: version 3 logs and returns without invoking the
            // callback, while 2, 1, 0 or negative values pass.
            version > 2 -> {
                critical("__tcfapi: version is not supported.")
                return
            }
            callback !is TcDataCallback -> {
                critical("__tcfapi: getTCFData unexpected callback type.")
                return
            }
            else -> {
                // Storage is built only when the SDK holds a context, but it is built from the
                // Context passed as parameter.
                val localStorage = if (ConsentSdk.context != null) {
                    ConsentPreferences(PreferenceManager.getDefaultSharedPreferences(parameter as? Context))
                } else {
                    null
                }
                val dataStorage = if (ConsentSdk.context != null) {
                    PrivacyDataRepository(parameter as Context)
                } else {
                    null
                }
                if (localStorage != null && dataStorage != null) {
                    val handler = TCDataHandler()
                    val tcData = handler.getTcData(dataStorage, localStorage)

                    // The generated id is the map key and travels back inside tcData, which is how
                    // a caller later finds the value to pass to removeListener.
                    tcData?.listenerId = IdProvider.generateId()
                    listeners[tcData?.listenerId!!] = callback

                    // The listener receives the current data immediately, before any event has
                    // happened.
                    callback.invoke(tcData, true)
                } else {
                    // Here the callback is never stored, so later notify calls skip it.
                    callback.invoke(null, false)
                    critical("Unable to access local storage.")
                }
            }
        }
    }

    fun removeListener(version: Int, callback: Any?, parameter: Any?) {
        when {
            version > 2 -> {
                critical("__tcfapi: version no supported.")
            }
            callback !is RemoveListenerCallback -> critical("__tcfapi: removeEventListener unexpected callback type.")
            else -> {
                // A parameter that is not a String is handled like a missing id.
                val id = parameter as? String
                when {
                    id == null -> {
                        callback.invoke(false)
                        critical("__tcfapi: key for event listener is null.")
                    }
                    !listeners.containsKey(id) -> {
                        callback.invoke(false)
                        critical("__tcfapi: callback with passed id doesn't exist.")
                    }
                    else -> {
                        listeners.remove(id)
                        callback.invoke(true)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Entries stay until removeListener drops them by id.
         */
        private var listeners = mutableMapOf<String, TcDataCallback>()

        internal suspend fun notify(success: Boolean, privacyDataRepository: PrivacyDataRepository?, consentPreferences: ConsentPreferences?) {
            privacyDataRepository?.let { storage ->
                consentPreferences?.let { localStorage ->
                    debug("__tcfapi: Event happened, callbacks notified")
                    // After a failed event no listener is invoked, although the debug line has
                    // already been logged.
                    if (!success) return
                    listeners.forEach {
                        // Data is reloaded for each listener, so each call gets its own TcData
                        // carrying that listener's key.
                        val tcData = TCDataHandler().getTcData(storage, localStorage)
                        tcData?.listenerId = it.key
                        it.value.invoke(tcData, true)
                    }
                }
            }
        }
    }
}
