/*
 * Answers the TCF ping command with one PingReturn. The CMP counts as loaded only when a context
 * is given and ConsentSdk.instance.isLoaded() is true. Only then is the vendor list version read.
 */
package com.selmemex.mobilesdk.model.tcfcommands

import android.content.Context
import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.ConsentSdk
import com.selmemex.mobilesdk.consent.ConsentPreferences
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.PingReturnCallback
import com.selmemex.mobilesdk.util.critical

/**
 * Answers ping: before initialize (no context) the CMP is a stub; once it has loaded, the status
 * and versions come from the stored values and the loaded vendor list.
 */
internal class PingReturnHandler {

    fun executeCommand(callBack: Any?, context: Context?) {
        // A wrong callback type is only logged; nothing is invoked.
        if (callBack !is PingReturnCallback) {
            critical("__tcfapi: ping unexpected callback type.")
            return
        }
        val loaded = context != null && ConsentSdk.instance.isLoaded()
        val storage = context?.let { ConsentPreferences(PreferenceManager.getDefaultSharedPreferences(it)) }
        // A stored 1 gives true and any other stored number gives false. Without a context it
        // stays null.
        val gdprApplies = storage?.gdprApplies?.let { it == 1 }
        // displayStatus is "disabled" only when gdprApplies is false; both null and true give
        // "hidden".
        callBack.invoke(
            PingReturn(
                gdprApplies = gdprApplies,
                cmpLoaded = loaded,
                cmpStatus = if (loaded) "loaded" else if (context != null) "loading" else "stub",
                displayStatus = if (gdprApplies == false) "disabled" else "hidden",
                apiVersion = "2.0",
                cmpVersion = storage?.cmpSdkVersion,
                cmpId = storage?.cmpSdkId,
                gvlVersion = if (loaded) ConsentSdk.instance.vendorList?.vendorListVersion else null,
                tcfPolicyVersion = storage?.policyVersion
            )
        )
    }
}
