/*
 * Runs the Cordova plugin "cordovaSelmemexPlugin" inside the app's MainActivity under Robolectric,
 * with the SDK pointed at a local SdkServerStub. Each action goes through the plugin manager with
 * a JsCallback that collects the messages and results sent back. The call's arguments are passed
 * as a JSON array of strings. start runs onCreate with a fallback file name, then registers
 * consentStringHandler and waits for "tcLoaded". Later SDK events then arrive as further results
 * on that same handler, which is kept open.
 */
package cordova.plugin.selmemex

import android.widget.Button
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.network.ServerAddresses
import com.selmemex.mobilesdk.stubs.SdkServerStub
import com.selmemex.mobilesdk.ui.ConsentActivity
import nl.cylerex.veronicainside.JsCallback
import nl.cylerex.veronicainside.MainActivity
import nl.cylerex.veronicainside.call
import nl.cylerex.veronicainside.settle
import org.apache.cordova.PluginManager
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CordovaSelmemexPluginTest {

    private val stub = SdkServerStub()
    private lateinit var plugins: PluginManager

    @Before
    fun setUp() {
        ServerAddresses.useServer(stub.start())
        // The plugin manager comes from a fully set-up MainActivity, so the plugins are the ones
        // the app itself registers.
        plugins = Robolectric.buildActivity(MainActivity::class.java).setup().get().pluginManager
    }

    @After
    fun tearDown() = stub.stop()

    private fun call(action: String, vararg args: String) =
        plugins.call("cordovaSelmemexPlugin", action, JSONArray(args.toList()), JsCallback(action, echo = false))

    /** onCreate with the bundled fallback, and the consentStringHandler JavaScript keeps. */
    private fun start(): JsCallback {
        // The second argument names the fallback configuration file passed to onCreate.
        val created = call("onCreate", "examplecorp-mobile", "fallback-configuration.json")
        val events = call("consentStringHandler")
        settle { "tcLoaded" in events.messages }
        // onCreate answers with two messages, "Selmemex Initialized" and then "OK".
        assertEquals(listOf("Selmemex Initialized", "OK"), created.messages)
        return events
    }

    private fun acceptAll() {
        // Set from the SDK's callback; settle polls it until accept all reports success.
        var done = false
        LRPrivacyManager.acceptAll(object : LRCompletionHandlerCallback {
            override fun invoke(completionStatus: Boolean, error: com.selmemex.mobilesdk.Error?) {
                done = completionStatus
            }
        })
        settle { done }
    }

    @Test
    fun onCreateInitializesAndLaterEventsReachConsentStringHandler() {
        val events = start()
        acceptAll()
        settle { "vendorStringUpdated" in events.messages }
        assertEquals(listOf("tcLoaded", "vendorStringUpdated"), events.messages.take(2))
        // Every result keeps the callback open, which is what lets the handler receive events
        // after the first one.
        assertTrue(events.results.all { it.keepCallback })
    }

    @Test
    fun onCreateWithoutAFallbackNameInitializesFromTheServer() {
        // With an empty fallback name, initialization completes from the server's configuration
        // alone.
        val created = call("onCreate", "examplecorp-mobile", "")
        settle { created.isFinished }
        assertEquals(listOf("Selmemex Initialized", "OK"), created.messages)
    }

    @Test
    fun showCookiePreferencesOpensTheConsentScreenAndAnswersTheChoice() {
        val events = start()
        // Clearing first makes sure the intent read next is the one showCookiePreferences started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        val shown = call("showCookiePreferences")
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ConsentActivity::class.java.name, intent.component?.className)

        Robolectric.buildActivity(ConsentActivity::class.java, intent).setup().get()
            .findViewById<Button>(R.id.pmAcceptAllBtn).performClick()
        settle { shown.isFinished }
        // The action answers once, with OK, after the button on the screen is clicked.
        assertEquals(PluginResult.Status.OK.ordinal, shown.results.single().status)
        // The same click also reaches the handler registered in start as "acceptAllButtonClicked".
        assertTrue("acceptAllButtonClicked" in events.messages)
    }

    @Test
    fun getConsentStringAnswersBothStoredStrings() {
        start()
        acceptAll()
        // The single answer is a JSON object holding both strings, which must equal what
        // LRPrivacyManager reports directly.
        val answer = JSONObject(call("getConsentString").messages.single())
        assertEquals(LRPrivacyManager.getIABTCString(), answer.getString("IABTCString"))
        assertEquals(LRPrivacyManager.getLRTCString(), answer.getString("LRTCString"))
        assertTrue(answer.getString("IABTCString").isNotEmpty())
    }

    @Test
    fun hasVendorPermissionAnswersWhetherTheVendorHasConsent() {
        start()
        acceptAll()
        assertEquals(listOf("true"), call("hasVendorPermission", "1").messages)
        // Vendor 3 is not among the served list's vendors (1, 2, 8 and 10001), so even accept all
        // leaves it without consent.
        assertEquals(listOf("false"), call("hasVendorPermission", "3").messages)
    }

    @Test
    fun unknownActionAnswersAnError() {
        // An unknown action answers with one ERROR result naming the action.
        val answer = call("openSettings").results.single()
        assertEquals(PluginResult.Status.ERROR.ordinal, answer.status)
        assertEquals("Unable to execute action: openSettings", answer.strMessage)
    }
}
