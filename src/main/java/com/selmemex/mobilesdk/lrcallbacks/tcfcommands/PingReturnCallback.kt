/*
 * Callback type the ping handler checks for and invokes with the PingReturn it builds.
 */
package com.selmemex.mobilesdk.lrcallbacks.tcfcommands

import com.selmemex.mobilesdk.model.tcfcommands.PingReturn

/**
 * __tcfapi callback of ping.
 */
interface PingReturnCallback {
    fun invoke(pingReturn: PingReturn)
}
