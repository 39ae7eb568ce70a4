/*
 * Runs the "HijackWebviewLinkClick" plugin inside MainActivity under Robolectric. After "listen",
 * the plugin manager's onOverrideUrlLoading takes over http(s) links and passes each one to the
 * listening callback as a kept result, while file URLs load normally. After "deactivate", links
 * load normally again and the listener receives nothing more.
 */
package no.dortetor.hijackwebviewlinkclick

import nl.cylerex.veronicainside.JsCallback
import nl.cylerex.veronicainside.MainActivity
import nl.cylerex.veronicainside.call
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HijackWebviewLinkClickTest {

    @Test
    fun listenHandsHttpLinksToTheListenerUntilDeactivate() {
        val plugins = Robolectric.buildActivity(MainActivity::class.java).setup().get().pluginManager
        val listener = plugins.call("HijackWebviewLinkClick", "listen", JSONArray(), JsCallback("listen", echo = false))

        // true means the plugin takes the link over instead of letting the web view load it.
        assertTrue(plugins.onOverrideUrlLoading("https://example.org/a"))
        // The app's own file page is not taken over and is not sent to the listener.
        assertFalse(plugins.onOverrideUrlLoading("file:///android_asset/www/index.html"))
        assertEquals(listOf("https://example.org/a"), listener.messages)
        assertTrue(listener.results.single().keepCallback)

        val off = plugins.call("HijackWebviewLinkClick", "deactivate", JSONArray(), JsCallback("deactivate", echo = false))
        assertEquals(PluginResult.Status.OK.ordinal, off.results.single().status)
        assertFalse(plugins.onOverrideUrlLoading("https://example.org/b"))
        // The listener still holds only its first result, so the link after deactivate was not
        // passed on.
        assertEquals(1, listener.results.size)
    }
}
