/*
 * Provides the shared setup for SDK tests. Before each test it starts the server stub, points
 * ServerAddresses at it and configures the SDK with the configuration read from the stubs data
 * file. After each test it removes both callbacks and stops the stub. The helpers turn the SDK's
 * callback-based calls into blocking ones by running the main looper until an answer arrives.
 */
package com.selmemex.mobilesdk

import android.os.Looper
import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.network.ServerAddresses
import com.selmemex.mobilesdk.stubs.SdkServerStub
import com.selmemex.mobilesdk.tcstring.builder.TcStringCodec
import com.selmemex.mobilesdk.tcstring.core.TcString
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Configures the SDK against the server stand-in of stubs/; helpers to wait for its answers. */
abstract class SdkTestBase {

    protected val app = RuntimeEnvironment.getApplication()
    protected val stub = SdkServerStub()
    /**
     * A getter, so each access asks for the default preferences again.
     */
    protected val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * The relative path is resolved against the working directory, so the tests must run from the
     * module directory.
     */
    protected val standInConfiguration = Configuration(File("stubs/data/gdpr-mobile-examplecorp.json").readBytes())

    @Before
    fun startStandIn() {
        ServerAddresses.useServer(stub.start())
        LRPrivacyManager.configure(LRPrivacyManagerConfig("examplecorp-mobile", standInConfiguration))
    }

    @After
    fun stopStandIn() {
        LRPrivacyManager.removeLRPrivacyManagerCallback()
        LRPrivacyManager.removeConsentStringUpdateCallback()
        stub.stop()
    }

    /** Runs the main looper until [done] holds (at most 20 s). */
    protected fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Idling the main looper runs whatever was posted to it; without this, answers
            // delivered on the main thread would never arrive and await would time out.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Calls [call] with a completion callback and returns its status once answered. */
    protected fun answerOf(call: (LRCompletionHandlerCallback) -> Unit): Boolean {
        var answer: Boolean? = null
        call(object : LRCompletionHandlerCallback {
            override fun invoke(completionStatus: Boolean, error: Error?) {
                answer = completionStatus
            }
        })
        await { answer != null }
        return answer!!
    }

    /**
     * Throws IllegalStateException when initialization answers false.
     */
    protected fun initialize() = check(answerOf { LRPrivacyManager.initialize(app, it) })

    protected fun decode(tcString: String?): TcString = TcStringCodec().parse(tcString!!).coreSegment
}
