package com.selmemex.mobilesdk.time

import java.util.Date

/**
 * The one source of the current time for the SDK.
 */
object ClockProvider {

    fun currentDate(): Date = Date()

    object CurrentTime {
        fun now(): Date = currentDate()
    }
}
