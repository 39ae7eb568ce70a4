/*
 * Drives the Cordova plugins and the SDK end to end under Robolectric and prints every answer. run
 * starts SdkServerStub, points ServerAddresses at it, then calls cordova and then sdk. cordova
 * sends each plugin action through PluginManager.call with an echoing JsCallback. settle idles the
 * main looper so queued and background work can finish before the next step reads any state. sdk
 * calls LRPrivacyManager and __tcfapi directly and waits on atomic flags that its callbacks set.
 */
package nl.cylerex.veronicainside

import android.widget.Button
import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.__tcfapi
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.PingReturnCallback
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.RemoveListenerCallback
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.TcDataCallback
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.PublisherTransparencyConsent
import com.selmemex.mobilesdk.model.VendorData
import com.selmemex.mobilesdk.model.tcfcommands.PingReturn
import com.selmemex.mobilesdk.model.tcfcommands.TCData
import com.selmemex.mobilesdk.network.ServerAddresses
import com.selmemex.mobilesdk.stubs.SdkServerStub
import com.selmemex.mobilesdk.ui.ConsentActivity
import org.apache.cordova.PluginManager
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.system.exitProcess

/**
 * The project's example (not a test: it asserts nothing). It starts the server stand-in of stubs/
 * on this machine and points the SDK at it, starts [MainActivity] inside Robolectric, and calls
 * each plugin action through the host's PluginManager the way the JavaScript bridge does, printing
 * what JavaScript receives ("JS <call> <- <status> <message>"). Then it makes the LRPrivacyManager
 * and __tcfapi calls the plugins do not reach and prints each result.
 *
 * Started by [main]: `./build.sh test-compile exec:exec` (see README).
 */
@RunWith(RobolectricTestRunner::class)
class CordovaExample {

    /**
     * A getter, so each use fetches the shadow of the current application; it clears and reads the
     * queue of started activities.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Test
    fun run() {
        val stub = SdkServerStub()
        val address = stub.start()
        // The address is set before cordova runs because ConsentSdk.setUpNetwork reads
        // ServerAddresses when initialize builds its RetrofitClient.
        ServerAddresses.useServer(address)
        step("Server stand-in of stubs/ serving at $address")
        try {
            cordova()
            sdk()
        } finally {
            stub.stop()
            println("\nAudit logs posted to the stand-in: ${stub.auditLogs.size}, daily-active-user logs: ${stub.dauLogs.size}")
        }
    }

    private fun cordova() {
        // setup() runs the activity through create, start, resume and visible before its
        // pluginManager is read.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val plugins = activity.pluginManager
        step("MainActivity started inside Robolectric")

        step("cordovaSelmemexPlugin.onCreate(\"$APP_ID\", \"$FALLBACK\"), then consentStringHandler")
        plugins.call(SELMEMEX, "onCreate", JSONArray(listOf(APP_ID, FALLBACK)), JsCallback("onCreate"))
        // The callback is kept in events so later results can still be read; settle polls until
        // one decoded message equals "tcLoaded", or until its 10 000 ms default runs out.
        val events = plugins.call(SELMEMEX, "consentStringHandler", JSONArray(), JsCallback("consentStringHandler"))
        settle { events.messages.contains("tcLoaded") }

        step("showCookiePreferences; the user taps \"Accept all\" on the consent screen it opens")
        // Clearing first makes nextStartedActivity return the activity that showCookiePreferences
        // starts, not one queued earlier.
        app.clearNextStartedActivities()
        val shown = plugins.call(SELMEMEX, "showCookiePreferences", JSONArray(), JsCallback("showCookiePreferences"))
        val opened = app.nextStartedActivity
        println("  started activity: ${opened?.component?.className}")
        // When no activity was started, the tap is skipped and only what the plugin already sent
        // to shown is printed.
        if (opened != null) {
            // Passing the started Intent gives ConsentActivity the same extras it was launched
            // with.
            val screen = Robolectric.buildActivity(ConsentActivity::class.java, opened).setup().get()
            screen.findViewById<Button>(R.id.pmAcceptAllBtn).performClick()
            // JsCallback sets isFinished on the first result without keepCallback, so this waits
            // for the plugin's final answer.
            settle { shown.isFinished }
        }

        step("getConsentString")
        plugins.call(SELMEMEX, "getConsentString", JSONArray(), JsCallback("getConsentString"))

        step("hasVendorPermission for vendor 1 (in the vendor list) and vendor 3 (not in it)")
        plugins.call(SELMEMEX, "hasVendorPermission", JSONArray(listOf("1")), JsCallback("hasVendorPermission(1)"))
        plugins.call(SELMEMEX, "hasVendorPermission", JSONArray(listOf("3")), JsCallback("hasVendorPermission(3)"))

        step("an unknown action: openSettings")
        // When execute returns false, call answers INVALID_ACTION. A JSONException answers
        // JSON_EXCEPTION, and any other exception answers an error with its message.
        plugins.call(SELMEMEX, "openSettings", JSONArray(), JsCallback("openSettings"))

        step("HijackWebviewLinkClick.listen, then a link")
        plugins.call(HIJACK, "listen", JSONArray(), JsCallback("listen"))
        link(plugins, "https://example.org/privacy")

        step("HijackWebviewLinkClick.deactivate, then a link")
        plugins.call(HIJACK, "deactivate", JSONArray(), JsCallback("deactivate"))
        link(plugins, "https://example.org/privacy")
    }

    private fun link(plugins: PluginManager, url: String) {
        // Returns true when a plugin takes the URL, in which case the WebView does not load it.
        val overridden = plugins.onOverrideUrlLoading(url)
        println("  link $url: ${if (overridden) "handed to the listener, not loaded" else "loaded by the WebView"}")
    }

    private fun sdk() {
        step("LRPrivacyManager.giveConsent with data: purposes 1, 2, vendor 1, publisher consent")
        // PluginResult order follows ConsentSdk's own use: the first flag is publisher consent
        // (true), the second is publisher legitimate interest (false).
        val data = ConsentData(
            publisherTransparencyConsent = PublisherTransparencyConsent(true, false),
            purposesAllowed = mutableSetOf(1, 2),
            vendorsAllowed = mutableSetOf(1)
        )
        // completion waits through settle for the callback, so the strings read next already
        // reflect this consent.
        completion("giveConsent") { LRPrivacyManager.giveConsent(it, data) }
        println("  IAB TC string: ${LRPrivacyManager.getIABTCString()}")
        println("  LR TC string:  ${LRPrivacyManager.getLRTCString()}")
        println("  checkConsent(1, 2): ${LRPrivacyManager.checkConsent(listOf(VendorData(1), VendorData(2)))}")

        step("LRPrivacyManager.revokeAll")
        completion("revokeAll") { LRPrivacyManager.revokeAll(it) }

        step("LRPrivacyManager.checkConsent(vendors 1, 2, 8)")
        println("  ${LRPrivacyManager.checkConsent(listOf(VendorData(1), VendorData(2), VendorData(8)))}")

        step("LRPrivacyManager.getConsentType")
        println("  ${LRPrivacyManager.getConsentType()}")

        step("LRPrivacyManager.setLanguage(\"de\")")
        LRPrivacyManager.setLanguage("de")
        // The default condition is always false, so this idles for the full 500 ms. That gives
        // coroutines started by the language switch time to run.
        settle(500)
        println("  currentLocale: ${LRPrivacyManager.currentLocale()}")

        step("__tcfapi(\"ping\", 2)")
        __tcfapi("ping", 2, object : PingReturnCallback {
            override fun invoke(pingReturn: PingReturn) = println("  $pingReturn")
        }, null)

        step("__tcfapi(\"getTCData\", 2)")
        // The flag is atomic because the callback may run on another thread than this one while
        // settle polls it.
        val answered = AtomicBoolean()
        __tcfapi("getTCData", 2, object : TcDataCallback {
            override fun invoke(tcData: TCData?, success: Boolean) {
                println("  success=$success ${tcData?.let(::describe)}")
                answered.set(true)
            }
        }, null)
        settle { answered.get() }

        step("__tcfapi(\"addEventListener\", 2), then removeEventListener with its id")
        val listenerId = AtomicReference<String>()
        __tcfapi("addEventListener", 2, object : TcDataCallback {
            override fun invoke(tcData: TCData?, success: Boolean) {
                println("  listener: success=$success listenerId=${tcData?.listenerId} ${tcData?.let(::describe)}")
                listenerId.set(tcData?.listenerId)
            }
        }, null)
        // Waits for the listener's first call, which carries the listenerId that
        // removeEventListener needs.
        settle { listenerId.get() != null }
        // If settle timed out, listenerId.get() is still null and null is passed as the listener
        // id.
        __tcfapi("removeEventListener", 2, object : RemoveListenerCallback {
            override fun invoke(success: Boolean) = println("  removeEventListener(${listenerId.get()}): $success")
        }, listenerId.get())
    }

    /** Runs an SDK call answering an [LRCompletionHandlerCallback] and prints its answer. */
    private fun completion(name: String, call: (LRCompletionHandlerCallback) -> Unit) {
        val done = AtomicBoolean()
        call(object : LRCompletionHandlerCallback {
            override fun invoke(completionStatus: Boolean, error: Error?) {
                // The error is appended only when it is non-null, for example "giveConsent
                // answered: false, <error>".
                println("  $name answered: $completionStatus${error?.let { ", $it" } ?: ""}")
                done.set(true)
            }
        })
        // If the callback never fires, settle returns after 10 000 ms and the run continues
        // without the answer.
        settle { done.get() }
    }

    private fun describe(tcData: TCData) =
        "eventStatus=${tcData.eventStatus} cmpStatus=${tcData.cmpStatus} tcString=${tcData.tcString} " +
                "purposes=${tcData.purpose.consents} vendors=${tcData.vendor.consents}"

    /**
     * The leading newline separates each step's output from the one before it.
     */
    private fun step(title: String) = println("\n== $title")

    companion object {
        const val SELMEMEX = "cordovaSelmemexPlugin"
        const val HIJACK = "HijackWebviewLinkClick"
        const val APP_ID = "examplecorp-mobile"
        const val FALLBACK = "fallback-configuration.json"

        /** Runs the example outside Surefire. */
        @JvmStatic
        fun main(args: Array<String>) {
            // runClasses runs run under RobolectricTestRunner. Each failure's stack trace is
            // printed, and the exit code is 1 when any failure occurred.
            val result = JUnitCore.runClasses(CordovaExample::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
