package com.selmemex.mobilesdk.util

import java.util.UUID

/**
 * Hands out unique ids, such as the listener ids of the TCF API.
 */
internal object IdProvider {

    fun generateId(): String = UUID.randomUUID().toString()
}
