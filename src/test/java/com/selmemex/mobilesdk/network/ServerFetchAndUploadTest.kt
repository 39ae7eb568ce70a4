/*
 * Drives the shared ConsentSdk instance against a local SdkServerStub, both while the server
 * answers and after it has stopped. Each server switch goes through ServerAddresses.useServer, and
 * every block in the tests then calls setUpNetwork again before fetching or uploading. Fetched
 * configuration, vendor list and translations land in the preferences and repository set up in
 * setUp. When the server is stopped, the fallback configuration and bundled data answer instead.
 * The upload test shows that a log which fails to send is kept in the repository and then emptied
 * out by a later upload.
 */
package com.selmemex.mobilesdk.network

import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.ConsentSdk
import com.selmemex.mobilesdk.LRPrivacyManagerConfig
import com.selmemex.mobilesdk.consent.ConsentPreferences
import com.selmemex.mobilesdk.database.PrivacyDataRepository
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.LogData
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.stubs.SdkServerStub
import com.selmemex.mobilesdk.upload.LogUploader
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The SDK's fetches and uploads against the server stand-in of stubs/, online and offline. */
@RunWith(RobolectricTestRunner::class)
class ServerFetchAndUploadTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The instance is shared by every test, so setUp replaces its context, preferences, repository
     * and configuration before each one.
     */
    private val sdk = ConsentSdk.instance
    /**
     * Also compared by equality in the offline step: fetchConfiguration must hand back exactly
     * this configuration.
     */
    private val fallback = Configuration(appId = "fallback-app", supportedLocales = listOf("en", "de"))
    /**
     * Every server a test starts is collected here so tearDown stops all of them, including ones
     * already stopped.
     */
    private val servers = mutableListOf<SdkServerStub>()

    @Before
    fun setUp() {
        // The context is set first because the preferences, repository and configuration steps
        // that follow build on it.
        ConsentSdk.context = app
        sdk.preferences = ConsentPreferences(PreferenceManager.getDefaultSharedPreferences(app))
        sdk.repository = PrivacyDataRepository(app)
        sdk.configure(LRPrivacyManagerConfig("examplecorp-mobile", fallback))
    }

    @After
    fun tearDown() = servers.forEach { it.stop() }

    /** Starts a stand-in and points the SDK at it. */
    private fun startServer() = SdkServerStub().also { servers += it; ServerAddresses.useServer(it.start()) }

    /** Points the SDK at a stand-in that has stopped: nothing answers there. */
    private fun stopServer() = startServer().stop()

    @Test
    fun fetchesFillTheStoresAndOfflineTheFallbacksAnswer() = runBlocking {
        startServer()
        // Run after startServer so the network setup uses the address just set.
        sdk.setUpNetwork(app)
        assertEquals("examplecorp-mobile", sdk.fetchConfiguration()?.appId)
        // The configuration fetch also leaves gdprApplies at 1 in the preferences.
        assertEquals(1, sdk.preferences?.gdprApplies)
        assertTrue(sdk.fetchGlobalVendorList())
        val stored = sdk.repository!!.loadVendorList()!!
        // Sorted because only the set of stored vendor ids is checked, not the order the
        // repository returns.
        assertEquals(listOf(1, 2, 8, 10001), stored.vendorsList!!.map { it.id }.sorted())
        assertEquals(listOf(2, 3, 4), stored.stacksList!!.single().purposes)
        assertTrue(sdk.isSdkReady())
        val translations = sdk.translationRepository!!
        assertTrue(translations.loadTranslations(sdk.configManager?.getConfiguration(), "de"))
        assertEquals("Leserumfragen", translations.translations!!["de"]!!.purposesList!!.first { it.id == 26 }.name)

        // stopServer starts a new server and stops it at once, so the address now set points at a
        // port where nothing answers.
        stopServer()
        sdk.setUpNetwork(app)
        assertEquals(fallback, sdk.fetchConfiguration())
        // Even offline, the vendor list fetch reports true and leaves a list of version 42 in the
        // SDK.
        assertTrue(sdk.fetchGlobalVendorList())
        assertEquals(42, sdk.vendorList?.vendorListVersion)
        // The fetch fails; the bundled purposes-de.json of the assets answers.
        val offline = sdk.translationRepository!!
        assertFalse(offline.loadTranslations(fallback, "de"))
        assertEquals("Leserumfragen", offline.translations!!["de"]!!.purposesList!!.first { it.id == 26 }.name)
    }

    @Test
    fun failedUploadIsKeptAndSentLater() = runBlocking {
        val repository = sdk.repository!!
        val log = LogData("audit-kept", "Robolectric", null, 12, "Android", "", "", "1", "GIVE_CONSENT", "examplecorp-mobile", "", 1L)
        stopServer()
        // The uploader posts to a server that is stopped, so the log has to stay in the
        // repository.
        LogUploader(log, sdk.preferences, null, repository, null, EventOrigin.GIVE_CONSENT)
            .uploadLog(RetrofitClient(ServerAddresses.logs))
        assertTrue(repository.getLogs().any { it.userId == "audit-kept" })

        val server = startServer()
        sdk.setUpNetwork(app)
        // Uploading through the new server sends the kept log; afterwards the repository holds no
        // logs.
        sdk.consentUploader!!.upload(sdk.configManager?.getConfiguration(), null)
        assertTrue(server.auditLogs.any { "audit-kept" in it })
        assertTrue(repository.getLogs().isEmpty())

        // The daily-active-user log goes once a day.
        sdk.preferences!!.dailyActiveUsers = -1
        sdk.sendDauEvent()
        sdk.sendDauEvent()
        assertEquals(1, server.dauLogs.size)
    }
}
