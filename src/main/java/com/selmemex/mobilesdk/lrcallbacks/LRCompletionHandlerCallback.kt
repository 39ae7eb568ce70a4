package com.selmemex.mobilesdk.lrcallbacks

import com.selmemex.mobilesdk.Error

/**
 * Answers a finished SDK call: success, or false with the error.
 */
interface LRCompletionHandlerCallback {
    fun invoke(completionStatus: Boolean, error: Error?)
}
