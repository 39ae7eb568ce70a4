/*
 * Decides whether the consent interface should be shown, and records when it was. shouldDisplay
 * returns false for users not subject to GDPR and true when no TC string is stored. Otherwise it
 * picks a last-interaction time and hands off to isDisplayDue. That method derives a resurface
 * deadline from the redisplay periods that match the stored change flags. The deadline is cached
 * in the preferences, and recordDisplay resets the interaction time and clears that cache so the
 * next check starts over.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.consent.ConsentPreferences
import com.selmemex.mobilesdk.tcstring.builder.TcStringCodec
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.time.ClockProvider

internal class ConsentDisplayPolicy {

    companion object {
        fun shouldDisplay(configuration: Configuration?, storage: ConsentPreferences): Boolean {
            val rawGdprApplies = storage.gdprApplies
            // Only an explicit 0 means GDPR does not apply; a missing value is treated as
            // applying.
            val gdprApplies = rawGdprApplies == null || rawGdprApplies != 0
            if (!gdprApplies) {
                ConsentSdk.instance.dispatchEvent(LREvent.NOT_SUBJECT_TO_GDPR)
                return false
            }

            val tcString = storage.tcString ?: ""
            // Without a stored consent string the interface is always shown, before any parsing is
            // attempted.
            if (storage.tcString.isNullOrEmpty()) {
                return true
            }

            // The TC string's own timestamp is the default last-interaction time.
            val parsedTCModel = TcStringCodec().parse(tcString).toModel()
            val tcDate = parsedTCModel.getTimestamp()
            var lastInteraction = tcDate.toEpochMilli()
            // A null configuration keeps the TC timestamp, but the result below is then true
            // regardless.
            if (configuration?.suppressUserInterface == false) {
                lastInteraction = storage.lastUserInteractionTime
            }

            return configuration?.let { isDisplayDue(it, storage, lastInteraction) } ?: true
        }

        fun recordDisplay(storage: ConsentPreferences) {
            storage.lastUserInteractionTime = ClockProvider.CurrentTime.now().time
            // Clearing the cached deadline makes the next isDisplayDue compute a fresh one from
            // this interaction time.
            storage.nextResurfaceTime = 0L
        }

        private fun isDisplayDue(
            configuration: Configuration,
            storage: ConsentPreferences,
            lastInteractionMs: Long
        ): Boolean {
            val storedResurfaceAt = storage.nextResurfaceTime
            val candidatePeriods = mutableListOf<Long>()

            // Each flagged change contributes its configured redisplay period, converted from
            // seconds to milliseconds.
            if (storage.isGvlUpdated) {
                val vendorChangeSeconds = configuration.redisplayAfter?.vendorChange?.toLong()
                candidatePeriods.add(vendorChangeSeconds!! * 1000L)
            }
            if (storage.isConfigurationUpdated) {
                val configChangeSeconds = configuration.redisplayAfter?.configChange?.toLong()
                candidatePeriods.add(configChangeSeconds!! * 1000L)
            }
            if (storage.isConsentAccept) {
                val acceptSeconds = configuration.redisplayAfter?.accept?.toLong()
                candidatePeriods.add(acceptSeconds!! * 1000L)
            }
            if (storage.isConsentDeny) {
                val rejectSeconds = configuration.redisplayAfter?.reject?.toLong()
                candidatePeriods.add(rejectSeconds!! * 1000L)
            }

            // Upper bound of 390 days between displays
            val safetyNetMs = 390L * 24 * 60 * 60 * 1000
            candidatePeriods.add(safetyNetMs)

            // The safety net keeps the list non-empty, so the shortest period, at most 390 days,
            // always wins and the 0 fallback is unused.
            val earliestPeriodMs: Long = candidatePeriods.minOrNull() ?: 0L

            // A zero interaction time or a configured period of zero skips scheduling and shows
            // the interface.
            if (lastInteractionMs != 0L && earliestPeriodMs != 0L) {
                val currentMs = ClockProvider.CurrentTime.now().time

                if (storedResurfaceAt != 0L) {
                    val candidate = lastInteractionMs + earliestPeriodMs
                    // The cached deadline only ever moves earlier. For example, an interaction at
                    // 1,000,000 ms plus an accept period of 86,400 s gives 87,400,000 ms. That
                    // value replaces a stored 90,000,000, and the interface shows once now reaches
                    // it.
                    return if (candidate < storedResurfaceAt) {
                        storage.nextResurfaceTime = candidate
                        !(currentMs < candidate)
                    } else {
                        !(currentMs < storedResurfaceAt)
                    }
                }

                val candidate = lastInteractionMs + earliestPeriodMs
                storage.nextResurfaceTime = candidate
                return currentMs >= candidate
            }

            return true
        }
    }
}
