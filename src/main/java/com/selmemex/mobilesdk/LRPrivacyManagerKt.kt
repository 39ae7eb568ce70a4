/*
 * Dispatches TCF API calls made through __tcfapi to a handler for each command, passing along the
 * SDK's shared context. Only version 2 is served; other versions are logged and ignored, as are
 * unknown commands. GET_TC_DATA and ADD_EVENT_LISTENER run in main-thread coroutines, so __tcfapi
 * returns before they finish, while PING and REMOVE_EVENT_LISTENER run inline.
 */
@file:JvmName("LRPrivacyManagerKt")

package com.selmemex.mobilesdk

import androidx.annotation.Keep
import com.selmemex.mobilesdk.model.TcfApiCommand
import com.selmemex.mobilesdk.model.tcfcommands.EventStatusListenerCommandHandler
import com.selmemex.mobilesdk.model.tcfcommands.PingReturnHandler
import com.selmemex.mobilesdk.model.tcfcommands.TCDataHandler
import com.selmemex.mobilesdk.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One instance is shared by every call, so a listener added by one call can be removed by a later
 * one.
 */
private val eventListenerHandler = EventStatusListenerCommandHandler()
@Keep
fun __tcfapi(command: String, version: Int, callId: Any?, payload: Any?) {
    //Check the version
    if (version != 2) {
        Logger.logMessage(java.util.logging.Logger.getLogger("__tcfapi"), "__tcfapi Unknown apiVersion.")
        return
    }

    // Compares the command against each TcfApiCommand's commandName string.
    when(command) {
        TcfApiCommand.GET_TC_DATA.commandName -> {
            CoroutineScope(Dispatchers.Main).launch {
                //Call the relevant execute function in the handler.
                TCDataHandler().executeCommand(callId, payload, ConsentSdk.instance.getContext())
            }
            return
        }
        TcfApiCommand.PING.commandName -> {
            //Call the relevant execute function in the handler.
            PingReturnHandler().executeCommand(callId, ConsentSdk.instance.getContext())
            return
        }
        TcfApiCommand.ADD_EVENT_LISTENER.commandName -> {
            CoroutineScope(Dispatchers.Main).launch {
                eventListenerHandler.addListener(version, callId, ConsentSdk.instance.getContext())
            }
            return
        }
        TcfApiCommand.REMOVE_EVENT_LISTENER.commandName -> {
            eventListenerHandler.removeListener(version, callId, payload)
            return
        }
        else -> {

            Logger.logMessage(java.util.logging.Logger.getLogger("__tcfapi"), "__tcfapi Unknown command.")
            return
        }
    }
}


/**
 * Gives other code access to the same shared handler instance.
 */
fun getEventListenerHandler(): EventStatusListenerCommandHandler = eventListenerHandler
