package nl.cylerex.veronicainside

import android.os.Looper
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginManager
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONException
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The JavaScript side of one bridge call: keeps (and, with [echo], prints) every result the
 * plugin sends while the call is open; like [CallbackContext], it drops results after a final one.
 */
class JsCallback(private val name: String, private val echo: Boolean = true) : CallbackContext(name, null) {

    val results: MutableList<PluginResult> = CopyOnWriteArrayList()

    /** The messages received so far, as JavaScript would decode them (strings unquoted). */
    val messages get() = results.map { it.strMessage ?: it.message }

    override fun sendPluginResult(pluginResult: PluginResult) {
        synchronized(this) {
            if (finished) return
            finished = !pluginResult.keepCallback
        }
        results += pluginResult
        if (echo) {
            val status = PluginResult.Status.values()[pluginResult.status]
            val message = pluginResult.strMessage?.let { "\"$it\"" } ?: pluginResult.message
            println("  JS $name <- $status $message${if (pluginResult.keepCallback) " (kept)" else ""}")
        }
    }
}

/**
 * Runs [action] of the plugin registered as [service] the way [PluginManager.exec] does for the
 * JavaScript bridge, answering [callback] when the plugin rejects the action or throws.
 */
fun PluginManager.call(service: String, action: String, args: JSONArray, callback: JsCallback): JsCallback {
    try {
        if (!getPlugin(service).execute(action, args, callback)) {
            callback.sendPluginResult(PluginResult(PluginResult.Status.INVALID_ACTION))
        }
    } catch (e: JSONException) {
        callback.sendPluginResult(PluginResult(PluginResult.Status.JSON_EXCEPTION))
    } catch (e: Exception) {
        callback.error(e.message)
    }
    return callback
}

/**
 * Lets the main looper and the SDK's background work (network, database) run until [done] holds
 * or [millis] pass.
 */
fun settle(millis: Long = 10_000, done: () -> Boolean = { false }) {
    val end = System.currentTimeMillis() + millis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done() || System.currentTimeMillis() > end) break
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}
