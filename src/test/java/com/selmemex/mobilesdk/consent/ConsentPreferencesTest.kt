/*
 * Checks under Robolectric that constructing ConsentPreferences over the default shared
 * preferences fills in its defaults (CMP SDK id 3, policy version 2, publisher country "AA"). It
 * also checks that once a TC string is stored, a new instance keeps the values already saved.
 */
package com.selmemex.mobilesdk.consent

import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentPreferencesTest {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun writesDefaultsOnlyWhenNoTcStringIsStored() {
        val consentPreferences = ConsentPreferences(preferences)
        assertEquals(3, consentPreferences.cmpSdkId)
        assertEquals(2, consentPreferences.policyVersion)
        assertEquals("AA", consentPreferences.publisherCc)

        // Storing a TC string first is what makes the next construction leave the publisher
        // country code at "NL" rather than writing the default "AA" over it.
        consentPreferences.setTcString("CPstored")
        consentPreferences.setPublisherCc("NL")
        assertEquals("NL", ConsentPreferences(preferences).publisherCc)
    }
}
