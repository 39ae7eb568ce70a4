/*
 * Calls __tcfapi directly with command names and version 2 and checks the answers against the
 * SDK's stored consent. The tcData helper waits for its callback, while ping and remove read
 * theirs synchronously, so those commands are expected to answer before __tcfapi returns. Tests
 * start from an unloaded SDK by setting ConsentSdk.context to null, then initialize and change
 * consent through LRPrivacyManager. Expected ids match the sets the accept-all test decodes:
 * purposes 1-4, vendors 1, 2 and 8, and a restriction on purpose 2.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.PingReturnCallback
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.RemoveListenerCallback
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.TcDataCallback
import com.selmemex.mobilesdk.model.tcfcommands.PingReturn
import com.selmemex.mobilesdk.model.tcfcommands.TCData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/** __tcfapi: getTCData, ping, event listeners and unknown versions. */
@RunWith(RobolectricTestRunner::class)
class TcfApiTest : SdkTestBase() {

    private fun tcData(): Pair<TCData?, Boolean> {
        var answer: Pair<TCData?, Boolean>? = null
        // The last argument is a listener id; getTCData passes none.
        __tcfapi("getTCData", 2, object : TcDataCallback {
            override fun invoke(tcData: TCData?, success: Boolean) {
                answer = tcData to success
            }
        }, null)
        await { answer != null }
        return answer!!
    }

    private fun ping(version: Int = 2): PingReturn? {
        var answer: PingReturn? = null
        __tcfapi("ping", version, object : PingReturnCallback {
            override fun invoke(pingReturn: PingReturn) {
                answer = pingReturn
            }
        }, null)
        // Returns null if the callback did not run before __tcfapi returned; the version 1 check
        // relies on this.
        return answer
    }

    private fun remove(id: String?): Boolean {
        var answer: Boolean? = null
        __tcfapi("removeEventListener", 2, object : RemoveListenerCallback {
            override fun invoke(success: Boolean) {
                answer = success
            }
        }, id)
        // The !! fails the test if the callback was not called synchronously.
        return answer!!
    }

    @Test
    fun getTcDataAnswersFromTheStoredConsent() {
        // With no context the SDK is not loaded, so getTCData must answer null with success false.
        ConsentSdk.context = null
        assertEquals(null to false, tcData())

        initialize()
        val before = tcData()
        assertTrue(before.second)
        // Before consent the string is empty rather than null, and vendor 1 is reported as not
        // consented.
        assertEquals("", before.first!!.tcString)
        assertEquals(false, before.first!!.vendor.consents["1"])

        assertTrue(answerOf { LRPrivacyManager.acceptAll(it) })
        val after = tcData().first!!
        assertEquals(LRPrivacyManager.getIABTCString(), after.tcString)
        assertEquals("tcloaded", after.eventStatus)
        assertEquals(true, after.gdprApplies)
        // The maps are keyed by id strings, not numbers.
        assertEquals(mapOf("1" to true, "2" to true, "3" to true, "4" to true), after.purpose.consents)
        assertEquals(mapOf("1" to true, "2" to true), after.specialFeatureOptins)
        // IAB vendors only: the custom vendor 10001 is in the LR string.
        assertEquals(mapOf("1" to true, "2" to true, "8" to true), after.vendor.consents)
        // Vendor 8 has consent but no legitimate interest.
        assertEquals(mapOf("1" to true, "2" to true, "8" to false), after.vendor.legitimateInterests)
        // Publisher purpose 4 is listed as not consented, because only publisher purposes 1-3 were
        // given.
        assertEquals(mapOf("1" to true, "2" to true, "3" to true, "4" to false), after.publisher.consents)
        assertEquals(mapOf("1" to true, "2" to true), after.publisher.customPurpose.consents)
        // Purpose 2 restricts vendor 8 with type 1, the same value stored in the
        // IABTCF_PublisherRestrictions2 preference.
        assertEquals(mapOf("2" to mapOf("8" to 1)), after.publisher.restrictions)
    }

    @Test
    fun pingTellsWhetherTheCmpHasLoaded() {
        // Even without a context, ping answers at once, with cmpStatus "stub" and no list version.
        ConsentSdk.context = null
        val stub = ping()!!
        assertFalse(stub.cmpLoaded)
        assertEquals("stub", stub.cmpStatus)
        assertNull(stub.gvlVersion)

        initialize()
        val loaded = ping()!!
        assertTrue(loaded.cmpLoaded)
        assertEquals("loaded", loaded.cmpStatus)
        assertEquals("2.0", loaded.apiVersion)
        assertEquals(42, loaded.gvlVersion)
        assertEquals(3, loaded.cmpId)
        assertEquals(true, loaded.gdprApplies)

        // Another API version answers nothing.
        assertNull(ping(version = 1))
    }

    @Test
    fun listenerIsCalledOnEveryConsentChangeUntilRemoved() {
        initialize()
        val calls = CopyOnWriteArrayList<TCData>()
        // The listener must be called once right away, carrying its new id, and again after each
        // consent change.
        __tcfapi("addEventListener", 2, object : TcDataCallback {
            override fun invoke(tcData: TCData?, success: Boolean) {
                calls += tcData!!
            }
        }, null)
        await { calls.size == 1 }
        val id = calls.single().listenerId!!

        // revokeAll must reach the same listener id with the newly stored string.
        assertTrue(answerOf { LRPrivacyManager.revokeAll(it) })
        await { calls.size == 2 }
        assertEquals(id, calls.last().listenerId)
        assertEquals(LRPrivacyManager.getIABTCString(), calls.last().tcString)

        // The first removal succeeds; a second with the same id must fail because the id is gone.
        assertTrue(remove(id))
        assertFalse(remove(id))
        assertTrue(answerOf { LRPrivacyManager.acceptAll(it) })
        // The audit log is posted after the listeners were told.
        await { stub.auditLogs.size == 2 }
        // Still two calls after that wait shows that the removed listener got nothing from
        // acceptAll.
        assertEquals(2, calls.size)
    }
}
