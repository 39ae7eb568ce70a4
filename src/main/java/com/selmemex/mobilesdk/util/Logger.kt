package com.selmemex.mobilesdk.util

import android.util.Log

private const val SDK_TAG = "LRPrivacyManager"

/**
 * The SDK's logger. The tag is a String, or any object whose class name then tags the message.
 * Levels: [v] verbose, [w] warning, [i] info, [d] and [log] debug, [e] and [logError] error.
 */
object Logger {

    fun log(tag: Any, message: String) = d(tag, message)

    fun logError(tag: Any, message: String) = e(tag, message)

    fun logMessage(logger: java.util.logging.Logger, message: String) = logger.info(message)

    fun v(tag: Any, message: String) {
        Log.v(tagOf(tag), message)
    }

    fun w(tag: Any, message: String) {
        Log.w(tagOf(tag), message)
    }

    fun i(tag: Any, message: String) {
        Log.i(tagOf(tag), message)
    }

    fun d(tag: Any, message: String) {
        Log.d(tagOf(tag), message)
    }

    fun e(tag: Any, message: String) {
        Log.e(tagOf(tag), message)
    }

    private fun tagOf(tag: Any): String = tag as? String ?: tag.javaClass.simpleName.ifEmpty { SDK_TAG }
}

/**
 * Logs a failure the SDK cannot recover from.
 */
fun critical(message: String) {
    Log.e(SDK_TAG, message)
}

fun debug(message: String) {
    Log.d(SDK_TAG, message)
}
