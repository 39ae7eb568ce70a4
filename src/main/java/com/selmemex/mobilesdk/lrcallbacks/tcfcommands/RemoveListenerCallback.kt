package com.selmemex.mobilesdk.lrcallbacks.tcfcommands

/**
 * __tcfapi callback of removeEventListener: true when the listener was removed.
 */
interface RemoveListenerCallback {
    fun invoke(success: Boolean)
}
