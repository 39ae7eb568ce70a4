/*
 * Holds one point in time as milliseconds since the Unix epoch, created only through the companion
 * factories. now() reads ClockProvider, ofEpochMilli() wraps a raw count, and toInstant() converts
 * UTC calendar fields. Nothing changes the value after a factory returns it.
 */
package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.time.ClockProvider
import java.util.Calendar
import java.util.TimeZone

class Instant {

    private var timeInMillis: Long = 0L

    fun toEpochMilli(): Long = timeInMillis

    companion object {
        @JvmStatic
        fun now(): Instant {
            val instant = Instant()
            instant.timeInMillis = ClockProvider.currentDate().time
            return instant
        }

        @JvmStatic
        fun toInstant(year: Int, month: Int, day: Int, hour: Int, mins: Int, secs: Int, millis: Int): Instant? {
            val instant = Instant()
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            calendar[Calendar.YEAR] = year
            // Calendar months are zero-based, so 0 is January. Out-of-range fields roll over
            // because Calendar is lenient by default.
            calendar[Calendar.MONTH] = month
            calendar[Calendar.DAY_OF_MONTH] = day
            calendar[Calendar.HOUR_OF_DAY] = hour
            calendar[Calendar.MINUTE] = mins
            calendar[Calendar.SECOND] = secs
            calendar[Calendar.MILLISECOND] = millis
            instant.timeInMillis = calendar.timeInMillis
            return instant
        }

        @JvmStatic
        fun ofEpochMilli(millis: Long): Instant {
            val instant = Instant()
            instant.timeInMillis = millis
            return instant
        }
    }
}
