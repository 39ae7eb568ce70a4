/*
 * Runs the SDK's consent screen under Robolectric against a local SdkServerStub, initialized
 * through LRPrivacyManager with the examplecorp configuration file as fallback. openScreen asks
 * LRPrivacyManager to present the screen, takes the started intent and builds ConsentActivity from
 * it. The row and texts helpers then bind list rows on demand and read back every text they show.
 * Button clicks are followed by awaitAnswer, which runs the main looper until the completion
 * callback has set screenAnswer. After that, the stored consent data and the last event received
 * by the registered callback are checked. A separate test binds PurposeBinder directly to one
 * reused PurposeViewHolder.
 */
package com.selmemex.mobilesdk.ui

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.LRPrivacyManagerConfig
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.events.LRPrivacyManagerCallback
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.network.ServerAddresses
import com.selmemex.mobilesdk.stubs.SdkServerStub
import com.selmemex.mobilesdk.ui.adapter.item.ConsentListener
import com.selmemex.mobilesdk.ui.adapter.item.PurposeBinder
import com.selmemex.mobilesdk.ui.adapter.item.PurposeViewHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ConsentActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A fresh stub per test, because JUnit creates a new instance of the class for each test;
     * stopStandIn stops it.
     */
    private val stub = SdkServerStub()
    /**
     * A thread-safe list, because the test thread reads it while the SDK callback appends to it.
     */
    private val events = CopyOnWriteArrayList<LREvent>()
    /**
     * Written by the completion callback and polled by awaitAnswer; null means no answer yet, and
     * openScreen resets it before each screen.
     */
    @Volatile
    private var screenAnswer: Boolean? = null

    @Before
    fun initializeAgainstStandIn() {
        ServerAddresses.useServer(stub.start())
        val fallback = Configuration(File("stubs/data/gdpr-mobile-examplecorp.json").readBytes())
        LRPrivacyManager.configure(LRPrivacyManagerConfig("examplecorp-mobile", fallback))
        // Initialization must complete with true before any test opens a screen.
        assertTrue(answerOf { LRPrivacyManager.initialize(app, it) })
        // Registered after initialize, so only events from the test's own actions are recorded.
        LRPrivacyManager.setLRPrivacyManagerCallback(object : LRPrivacyManagerCallback {
            override fun eventFired(event: LREvent) {
                events.add(event)
            }

            override fun didReceiveError(error: Error) {}
        })
    }

    @After
    fun stopStandIn() {
        // The registration lives in LRPrivacyManager across tests, so it is removed before the
        // next test registers its own list.
        LRPrivacyManager.removeLRPrivacyManagerCallback()
        stub.stop()
    }

    @Test
    fun listsThePurposesStacksAndVendorsOfTheLoadedList() {
        val screen = openScreen()
        // The whole joined text is passed as the assertion message, so a failure shows every row
        // that was actually listed.
        val purposes = texts(screen.list(R.id.pmPurposeList))
        assertTrue(purposes, purposes.contains("Create profiles for personalised advertising *"))
        assertTrue(purposes, purposes.contains("Use precise geolocation data *"))
        assertTrue(purposes, purposes.contains("Reader surveys"))
        val stacks = texts(screen.list(R.id.pmStackList))
        assertTrue(stacks, stacks.contains("Personalised advertising and precise geolocation"))
        val vendors = texts(screen.list(R.id.pmVendorList))
        assertTrue(vendors, vendors.contains("Gamma Profiles *"))
        assertTrue(vendors, vendors.contains("Examplecorp Partner (custom)"))
    }

    @Test
    fun saveAndExitStoresExactlyTheSwitchedChoices() {
        // Revoking everything first means the stored choices below come only from the switches
        // flipped in this test.
        assertTrue(answerOf { LRPrivacyManager.revokeAll(it) })
        val screen = openScreen()
        val purposes = screen.list(R.id.pmPurposeList)
        switchPurpose(purposes, "Use limited data to select advertising *")
        switchPurpose(purposes, "Create profiles for personalised advertising *")
        // Switching the limited-data purpose twice leaves it off, so only the profiles purpose
        // ends up switched on.
        switchPurpose(purposes, "Use limited data to select advertising *")
        val vendors = screen.list(R.id.pmVendorList)
        row(vendors, "Gamma Profiles *").itemView.findViewById<SwitchCompat>(R.id.swGroup).performClick()

        screen.findViewById<View>(R.id.pmSaveExitBtn).performClick()

        awaitAnswer()
        assertEquals(true, screenAnswer)
        assertTrue(screen.isFinishing)
        assertEquals(LREvent.SAVE_AND_EXIT_BUTTON_CLICKED, events.last())
        val stored = LRPrivacyManager.getConsentData()!!
        // Purpose 1 is locked on by the publisher's configuration.
        assertEquals(setOf(1, 3), stored.purposesAllowed)
        // Vendor 8 is the Gamma Profiles row whose group switch was clicked.
        assertEquals(setOf(8), stored.vendorsAllowed)
        assertEquals(emptySet<Int>(), stored.specialFeaturesAllowed)
    }

    @Test
    fun acceptAllAndDenyAllStoreEverythingOrNothing() {
        val accepting = openScreen()
        accepting.findViewById<View>(R.id.pmAcceptAllBtn).performClick()
        awaitAnswer()
        assertEquals(true, screenAnswer)
        assertTrue(accepting.isFinishing)
        assertEquals(LREvent.ACCEPT_ALL_BUTTON_CLICKED, events.last())
        // Only purpose ids up to 24 and vendor ids up to 10000 are compared; any higher ids in the
        // stored sets are ignored here.
        assertEquals(setOf(1, 2, 3, 4), LRPrivacyManager.getConsentData()!!.purposesAllowed.filter { it <= 24 }.toSet())
        assertEquals(setOf(1, 2, 8), LRPrivacyManager.getConsentData()!!.vendorsAllowed.filter { it <= 10000 }.toSet())

        val denying = openScreen()
        denying.findViewById<View>(R.id.pmDenyAllBtn).performClick()
        awaitAnswer()
        assertTrue(denying.isFinishing)
        assertEquals(LREvent.DENY_ALL_BUTTON_CLICKED, events.last())
        // Deny all still leaves purpose 1, the one the configuration locks on.
        assertEquals(setOf(1), LRPrivacyManager.getConsentData()!!.purposesAllowed)
        assertEquals(emptySet<Int>(), LRPrivacyManager.getConsentData()!!.vendorsAllowed)
    }

    @Test
    fun aRecycledPurposeRowIsBoundAfreshWithoutReportingAChange() {
        val changes = mutableListOf<Boolean>()
        val listener = object : ConsentListener {
            override fun onTitleClick() {}
            override fun onConsentChanged(isChecked: Boolean) { changes.add(isChecked) }
            override fun onLegIntChanged(isChecked: Boolean) { changes.add(isChecked) }
        }
        // One holder is inflated and reused for every bind, the way RecyclerView recycles a row.
        val holder = PurposeViewHolder(LayoutInflater.from(app).inflate(R.layout.lr_privacy_manager_purpose_switch_layout, null))
        fun bind(type: Int, legalText: String, on: Boolean, alwaysOn: Boolean) = PurposeBinder.bind(
            type, "P", "D", legalText, holder, app, null, null, listener, null, null, true, true, on, on, alwaysOn, false
        )
        bind(1, "", false, false)
        bind(1, "Legal", true, false)
        // Binding the same row again with different switch states must not call the listener: no
        // change reached it.
        assertEquals(emptyList<Boolean>(), changes)
        // A non-empty legal text makes legalTextView visible on the rebound row.
        assertEquals(View.VISIBLE, holder.legalTextView.visibility)

        bind(1, "", false, true)
        // Whatever the type-1 binding before it left on this view, the rebind with type 97 must
        // hide legitimateInterestOnText.
        bind(97, "", false, true)
        assertEquals(View.GONE, holder.legitimateInterestOnText.visibility)
    }

    /** Opens the screen the way an app does and returns it once shown. */
    private fun openScreen(): ConsentActivity {
        screenAnswer = null
        LRPrivacyManager.presentUserInterface(object : LRCompletionHandlerCallback {
            override fun invoke(completionStatus: Boolean, error: Error?) {
                screenAnswer = completionStatus
            }
        })
        // Runs the main looper's pending tasks so the activity start posted by
        // presentUserInterface takes place.
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity removes the intent it returns, so each call to openScreen sees only
        // the screen it started itself.
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no screen was started")
        // Building from that intent gives the screen the same extras the SDK sent; setup drives it
        // through create, start and resume.
        return Robolectric.buildActivity(ConsentActivity::class.java, intent).setup().get()
    }

    /** Opens a purpose's page, flips its consent switch and goes back to the list. */
    private fun switchPurpose(purposes: RecyclerView, name: String) {
        // Clicking the row opens the purpose's page inside the same list.
        row(purposes, name).itemView.performClick()
        // While the page is open, it is the list's first item.
        val page = row(purposes, 0)
        page.itemView.findViewById<SwitchCompat>(R.id.pmPdPurposeConsentSwitch).performClick()
        // Clicking the page's title returns to the purpose list.
        page.itemView.findViewById<View>(R.id.pmPdTitleTv).performClick()
    }

    private fun ConsentActivity.list(id: Int): RecyclerView = findViewById(id)

    @Suppress("UNCHECKED_CAST")
    private fun row(list: RecyclerView, position: Int): RecyclerView.ViewHolder {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
    }

    /**
     * Binds rows in order until one shows the text; it throws with that text when none does.
     */
    private fun row(list: RecyclerView, text: String): RecyclerView.ViewHolder =
        (0 until list.adapter!!.itemCount).map { row(list, it) }.firstOrNull { text in texts(it.itemView) }
            ?: throw AssertionError("no row shows $text")

    private fun texts(list: RecyclerView): String =
        (0 until list.adapter!!.itemCount).joinToString("\n") { texts(row(list, it).itemView).joinToString("\n") }

    /**
     * Walks the views depth first; buttons and switches are TextViews too, so their labels are
     * included.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Up to 1000 rounds of running the main looper and sleeping 10 ms, roughly ten seconds plus
     * the time spent idling, before the test fails.
     */
    private fun awaitAnswer() {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (screenAnswer != null) return
            Thread.sleep(10)
        }
        fail("the screen's caller got no answer")
    }

    /**
     * Waits the same way as awaitAnswer, but for a call's own callback. The return inside let
     * leaves answerOf at once, because repeat and let are both inline.
     */
    private fun answerOf(call: (LRCompletionHandlerCallback) -> Unit): Boolean {
        var answer: Boolean? = null
        call(object : LRCompletionHandlerCallback {
            override fun invoke(completionStatus: Boolean, error: Error?) {
                answer = completionStatus
            }
        })
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            answer?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }
}
