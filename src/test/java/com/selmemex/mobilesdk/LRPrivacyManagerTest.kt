/*
 * Runs end-to-end tests of the public LRPrivacyManager calls against the server stub that
 * SdkTestBase starts and configures before each test. Each test initializes the SDK and drives it
 * through one public call, such as acceptAll, revokeAll, giveConsent or setLanguage. It then
 * checks the getters, the default shared preferences and the TC strings decoded back from storage.
 * Events and string updates are collected by callbacks, which must be registered before the action
 * they observe; the base class removes both after each test. The expected ids, the list version 42
 * and the app id reflect the stub's data, so changing that data changes these numbers.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.events.LRPrivacyManagerCallback
import com.selmemex.mobilesdk.lrcallbacks.LRConfigurationCallback
import com.selmemex.mobilesdk.lrcallbacks.LRGlobalVendorListCallback
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.ConsentRatesEvent.ConsentType
import com.selmemex.mobilesdk.model.PublisherTransparencyConsent
import com.selmemex.mobilesdk.model.VendorConsent
import com.selmemex.mobilesdk.model.VendorData
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.ConsentDataConfiguration
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.Delay
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration
import com.selmemex.mobilesdk.tcstring.builder.TcStringCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Robolectric provides the Android looper, shared preferences and activity starts on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class LRPrivacyManagerTest : SdkTestBase() {

    /**
     * These are thread-safe lists, so the test thread can read sizes inside await while callbacks
     * add entries, whatever thread the callbacks run on.
     */
    private val events = CopyOnWriteArrayList<LREvent>()
    /**
     * Each entry is prefixed by its source ("iab:" or "lr:" plus the string, or a failure marker),
     * so one list keeps the order of both callbacks.
     */
    private val strings = CopyOnWriteArrayList<String>()

    /**
     * Records only fired events and ignores errors; setting a new callback replaces the earlier
     * one.
     */
    private fun listenToEvents() = LRPrivacyManager.setLRPrivacyManagerCallback(object : LRPrivacyManagerCallback {
        override fun eventFired(event: LREvent) {
            events += event
        }

        override fun didReceiveError(error: Error) {}
    })

    private fun listenToStrings() = LRPrivacyManager.setConsentStringUpdateCallback(object : LRConsentStringUpdateCallback {
        override fun vendorStringUpdated(tcString: String) {
            strings += "iab:$tcString"
        }

        override fun customVendorStringUpdated(tcString: String) {
            strings += "lr:$tcString"
        }

        override fun vendorStringUpdateFailed() {
            strings += "iab failed"
        }

        override fun customVendorStringUpdateFailed() {
            strings += "lr failed"
        }
    })

    /**
     * Reads the configuration synchronously. The value is captured only if the callback runs
     * before getConfiguration returns; otherwise null comes back, because nothing is awaited here.
     */
    private fun configuration(): Configuration? {
        var answer: Configuration? = null
        LRPrivacyManager.getConfiguration(object : LRConfigurationCallback {
            override fun invoke(configuration: Configuration?, error: Error?) {
                answer = configuration
            }
        })
        return answer
    }

    /**
     * Uses the same synchronous pattern as configuration(). An answer delivered later leaves the
     * result null, which fails the version checks.
     */
    private fun vendorList(): VendorList? {
        var answer: VendorList? = null
        LRPrivacyManager.getGlobalVendorList(object : LRGlobalVendorListCallback {
            override fun invoke(vendorList: VendorList?, error: Error?) {
                answer = vendorList
            }
        })
        return answer
    }

    @Test
    fun initializeLoadsFromTheServerFallsBackOfflineAndNeedsConfigure() {
        listenToEvents()
        // initialize() fails the test at once if the completion status is false.
        initialize()
        // single() also proves that the first initialize fired exactly one event.
        assertEquals(LREvent.TC_LOADED, events.single())
        assertEquals("examplecorp-mobile", configuration()?.appId)
        assertEquals(setOf(1), LRPrivacyManager.getPublisherTcConfiguration()?.lockedPurposes)
        assertEquals(42, vendorList()?.vendorListVersion)
        // The daily-active-user post has no completion callback, so the test polls until the stub
        // has recorded one.
        await { stub.dauLogs.isNotEmpty() }
        // No consent yet: the consent screen opened.
        assertEquals("com.selmemex.mobilesdk.ui.ConsentActivity", org.robolectric.Shadows.shadowOf(app).nextStartedActivity.component?.className)

        // Only requires the reset id to differ from the previous one.
        val auditId = LRPrivacyManager.getAuditId()
        LRPrivacyManager.resetAuditId()
        assertNotEquals(auditId, LRPrivacyManager.getAuditId())

        // Offline: the configured fallback and the stored list.
        stub.stop()
        // With the stub stopped, the app id must come from the configuration passed to configure,
        // while vendor list version 42 must still be available from the earlier online run.
        val fallback = Configuration(appId = "fallback-app")
        LRPrivacyManager.configure(LRPrivacyManagerConfig("examplecorp-mobile", fallback))
        initialize()
        assertEquals("fallback-app", configuration()?.appId)
        assertEquals(42, vendorList()?.vendorListVersion)

        // Before configure, initialize answers with an error.
        ConsentSdk::class.java.getDeclaredField("config").apply { isAccessible = true }.set(ConsentSdk.instance, null)
        // The private config field is cleared by reflection to reach the unconfigured state;
        // initialize must then answer false.
        assertFalse(answerOf { LRPrivacyManager.initialize(app, it) })

        // Events stop once the callback is removed.
        LRPrivacyManager.removeLRPrivacyManagerCallback()
        // Once the callback is removed, this initialize adds nothing, so only the two events
        // recorded while it was set remain.
        LRPrivacyManager.configure(LRPrivacyManagerConfig("examplecorp-mobile", fallback))
        initialize()
        assertEquals(2, events.size)
    }

    @Test
    fun acceptAllStoresStringsDecodingToEverythingOfTheList() {
        // Before any consent, both getters return null and the consent type is NO_CONSENT.
        initialize()
        assertNull(LRPrivacyManager.getIABTCString())
        assertNull(LRPrivacyManager.getConsentData())
        assertEquals(ConsentType.NO_CONSENT, LRPrivacyManager.getConsentType().consentType)
        // Registered after initialize, so only the strings written by acceptAll are recorded.
        listenToStrings()

        assertTrue(answerOf { LRPrivacyManager.acceptAll(it) })
        val iab = LRPrivacyManager.getIABTCString()
        // decode returns the core segment. Accept-all must grant everything the list and
        // configuration allow: purposes 1-4, special features 1-2 and vendors 1, 2 and 8.
        val core = decode(iab)
        assertEquals(setOf(1, 2, 3, 4), core.getPurposeConsents())
        assertEquals(setOf(1, 2), core.getSpecialFeatureOptIns())
        assertEquals(setOf(1, 2, 8), core.getVendorConsents())
        assertEquals(setOf(1, 2), core.getVendorLegitimateInterests())
        assertEquals(setOf(2, 4), core.getPurposeLegitimateInterests())
        assertEquals(42, core.getVendorListVersion())
        // The policy version is compared with the value the SDK wrote to preferences, not with a
        // constant.
        assertEquals(prefs.getInt("IABTCF_PolicyVersion", -1), core.getTcfPolicyVersion())
        // Purpose 2 carries exactly one publisher restriction, and it covers vendor 8.
        assertEquals(setOf(8), core.getPublisherRestrictions().single { it.purposeId == 2 }.vendors)
        val publisherTc = TcStringCodec().parse(iab!!).publisherTCSegment!!
        assertEquals(setOf(1, 2, 3), publisherTc.getPurposes())
        assertEquals(setOf(1, 2), publisherTc.getCustomPurposes())
        // The LR string: custom vendor 10001 and custom purposes 25, 26 at their TC string ids.
        val lr = decode(LRPrivacyManager.getLRTCString())
        assertEquals(setOf(1), lr.getVendorConsents())
        assertEquals(setOf(1, 2), lr.getPurposeConsents())

        assertEquals(iab, prefs.getString("IABTCF_TCString", null))
        assertEquals("1111", prefs.getString("IABTCF_PurposeConsents", null))
        // The bit strings are positional: character n stands for vendor n+1. So "11000001" sets
        // vendors 1, 2 and 8, the same vendors the string decodes to.
        assertEquals("11000001", prefs.getString("IABTCF_VendorConsents", null))
        assertEquals("11", prefs.getString("IABTCF_SpecialFeaturesOptIns", null))
        // Only the first three characters are compared, which are the publisher purposes 1-3.
        assertEquals("111", prefs.getString("IABTCF_PublisherConsent", null).orEmpty().take(3))
        // Under the TCF preference format, "_" marks a vendor with no restriction on purpose 2,
        // and the 1 in position 8 is vendor 8's restriction type.
        assertEquals("_______1", prefs.getString("IABTCF_PublisherRestrictions2", null))
        // Each callback fires once, with the IAB string reported before the LR string.
        assertEquals(listOf("iab:$iab", "lr:${LRPrivacyManager.getLRTCString()}"), strings)
        assertEquals(ConsentType.ACCEPT_ALL, LRPrivacyManager.getConsentType().consentType)
        // The audit log is posted without a callback, so the stub is polled for it.
        await { stub.auditLogs.isNotEmpty() }

        LRPrivacyManager.removeConsentStringUpdateCallback()
        // With the string callback removed, revokeAll still stores new strings but must add no
        // entries, so the count stays at the two from acceptAll.
        assertTrue(answerOf { LRPrivacyManager.revokeAll(it) })
        assertEquals(2, strings.size)
    }

    @Test
    fun denyAllKeepsLockedPurposesAndLegitimateInterestAsConfigured() {
        initialize()
        // The stand-in's configuration handles legitimate interest on accept/deny all: it goes too.
        assertTrue(answerOf { LRPrivacyManager.revokeAll(it) })
        var core = decode(LRPrivacyManager.getIABTCString())
        assertEquals(setOf(1), core.getPurposeConsents()) // locked
        assertEquals(emptySet<Int>(), core.getVendorConsents())
        assertEquals(emptySet<Int>(), core.getPurposeLegitimateInterests())
        assertEquals(emptySet<Int>(), core.getVendorLegitimateInterests())
        val publisherTc = TcStringCodec().parse(LRPrivacyManager.getIABTCString()!!).publisherTCSegment!!
        // The publisher segment keeps only locked purpose 1 and has no legitimate-interest
        // purposes.
        assertEquals(setOf(1), publisherTc.getPurposes())
        assertEquals(emptySet<Int>(), publisherTc.getPurposesLI())
        assertEquals(ConsentType.DENY_ALL, LRPrivacyManager.getConsentType().consentType)

        // A configuration that leaves legitimate interest alone: it stays as the vendors declare it.
        prefs.edit().clear().commit()
        // With preferences cleared and the stub stopped, the next initialize takes the
        // configuration passed to configure.
        stub.stop()
        // Publisher purposes 1 and 2, legitimate interest on purpose 2, and purpose 1 locked so
        // that a deny cannot remove it.
        val publisher = PublisherConfiguration(enabled = true, purposes = setOf(1, 2), legIntPurposes = setOf(2), lockedPurposes = setOf(1))
        val keepLegInt = Configuration(consentDataConfig = ConsentDataConfiguration(handleLegIntOnAcceptAndDenyAll = false, publisher = publisher))
        LRPrivacyManager.configure(LRPrivacyManagerConfig("examplecorp-mobile", keepLegInt))
        initialize()
        assertTrue(answerOf { LRPrivacyManager.revokeAll(it) })
        core = decode(LRPrivacyManager.getIABTCString())
        assertEquals(setOf(1), core.getPurposeConsents())
        // With handleLegIntOnAcceptAndDenyAll false, the deny leaves legitimate interest on
        // purposes 2 and 4 and vendors 1 and 2, the same sets acceptAll produced.
        assertEquals(setOf(2, 4), core.getPurposeLegitimateInterests())
        assertEquals(setOf(1, 2), core.getVendorLegitimateInterests())
        // The publisher's legitimate-interest purpose 2 also survives the deny.
        assertEquals(setOf(2), TcStringCodec().parse(LRPrivacyManager.getIABTCString()!!).publisherTCSegment!!.getPurposesLI())
    }

    @Test
    fun givenConsentReadsBackAndAnswersCheckConsent() {
        initialize()
        // The arguments are positional. The sets mix IAB ids with custom ids 25 and 10001, and the
        // whole object must read back equal.
        val data = ConsentData(
            PublisherTransparencyConsent(true, false),
            mutableSetOf(2), mutableSetOf(1, 3, 25), mutableSetOf(2), mutableSetOf(8, 10001), mutableSetOf(2)
        )
        assertTrue(answerOf { LRPrivacyManager.giveConsent(it, data) })
        assertEquals(data, LRPrivacyManager.getConsentData())
        assertFalse(LRPrivacyManager.getPurposeOneTreatment())
        // A chosen subset is neither accept-all nor deny-all, so the type is PARTIAL.
        assertEquals(ConsentType.PARTIAL, LRPrivacyManager.getConsentType().consentType)
        // Results follow the order of the requested vendors. Vendor 1 has both flags false, vendor
        // 2 only the third, and custom vendor 10001 only the second.
        assertEquals(
            listOf(VendorConsent(1, false, false), VendorConsent(2, false, true), VendorConsent(10001, true, false)),
            LRPrivacyManager.checkConsent(listOf(VendorData(1), VendorData(2), VendorData(10001)))
        )
    }

    @Test
    fun setLanguageSwitchesTextsAndTranslations() {
        initialize()
        assertEquals("en", LRPrivacyManager.currentLocale())
        LRPrivacyManager.setLanguage("de")
        assertEquals("de", LRPrivacyManager.currentLocale())
        // The title must switch at once, while the translated notices are only awaited, since they
        // may arrive later.
        assertEquals("Ihre Datenschutzeinstellungen", ConsentManager.getLangLocalization()?.title)
        await { ConsentManager.buildConsentNotices().any { it.title == "Leserumfragen" } }
        LRPrivacyManager.setLanguage("fr") // not supported: English
        assertEquals("en", LRPrivacyManager.currentLocale())
        assertEquals("Your privacy choices", ConsentManager.getLangLocalization()?.title)
    }

    @Test
    fun persistAndRestoreBringBackTheClearedPreferences() {
        initialize()
        assertTrue(answerOf { LRPrivacyManager.acceptAll(it) })
        // Only IAB keys, the LR string and the audit id are compared; other keys are not checked.
        val kept = { key: String -> key.startsWith("IABTCF_") || key == "LR_TCString" || key == "LR_auditId" }
        val stored = prefs.all.filterKeys(kept)
        LRPrivacyManager.persistSharedPreference()
        // commit() finishes the clear before restoreSharedPreference runs.
        prefs.edit().clear().commit()
        LRPrivacyManager.restoreSharedPreference()
        assertEquals(stored, prefs.all.filterKeys(kept))
    }

    @Test
    fun consentResurfacesOnceRedisplayAfterHasPassed() {
        initialize()
        // Listening starts after initialize, so events.last() below comes from this test's calls.
        listenToEvents()
        assertTrue(answerOf { LRPrivacyManager.acceptAll(it) })
        val storage = ConsentSdk.instance.preferences!!
        // Redisplay comes 10 days after an accept and 1 day after a reject, both given in seconds.
        val configuration = Configuration(suppressUserInterface = false, redisplayAfter = Delay(accept = 10 * DAY_S, reject = DAY_S))
        assertFalse(ConsentDisplayPolicy.shouldDisplay(configuration, storage))
        // Nine days after the accept is still inside the 10-day window; eleven days, below, is
        // past it.
        storage.lastUserInteractionTime = System.currentTimeMillis() - 9 * DAY_MS
        assertFalse(ConsentDisplayPolicy.shouldDisplay(configuration, storage))
        storage.lastUserInteractionTime = System.currentTimeMillis() - 11 * DAY_MS
        assertTrue(ConsentDisplayPolicy.shouldDisplay(configuration, storage))

        // No stored consent: display at once; GDPR not applying: never, with its event.
        prefs.edit().remove("IABTCF_TCString").commit()
        // Removing the stored IAB TC string alone is enough for the screen to show again.
        assertTrue(ConsentDisplayPolicy.shouldDisplay(configuration, storage))
        // gdprApplies 0 overrides the missing consent: no display, and NOT_SUBJECT_TO_GDPR must be
        // the last event.
        storage.setGdprApplies(0)
        assertFalse(ConsentDisplayPolicy.shouldDisplay(configuration, storage))
        assertEquals(LREvent.NOT_SUBJECT_TO_GDPR, events.last())
    }

    private companion object {
        /**
         * Seconds per day. DAY_MS is the same span in milliseconds, the unit of
         * lastUserInteractionTime.
         */
        const val DAY_S = 24L * 60 * 60
        const val DAY_MS = DAY_S * 1000
    }
}
