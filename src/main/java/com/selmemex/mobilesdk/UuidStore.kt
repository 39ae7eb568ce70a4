/*
 * Creates a random consent identifier, stores it as the audit id in the app's default shared
 * preferences, and returns it; every call yields a new value.
 */
package com.selmemex.mobilesdk

import android.content.Context
import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.consent.ConsentPreferences
import java.util.UUID

class UuidStore {

    fun generateConsentId(context: Context): String {
        val consentId = UUID.randomUUID().toString()
        saveConsentId(context, consentId)
        return consentId
    }

    private fun saveConsentId(context: Context, consentId: String) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        ConsentPreferences(preferences).setAuditId(consentId)
    }
}
