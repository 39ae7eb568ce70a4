package com.selmemex.mobilesdk.lrcallbacks.tcfcommands

import com.selmemex.mobilesdk.model.tcfcommands.TCData

/**
 * __tcfapi callback of getTCData and addEventListener.
 */
interface TcDataCallback {
    fun invoke(tcData: TCData?, success: Boolean)
}
