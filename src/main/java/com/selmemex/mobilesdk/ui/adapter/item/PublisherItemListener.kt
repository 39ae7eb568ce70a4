package com.selmemex.mobilesdk.ui.adapter.item

/**
 * Receives the taps of the publisher row at the top of the vendor list.
 */
internal interface PublisherItemListener {
    fun onAllConsentChanged(isAllConsented: Boolean)

    fun onSwitchClicked()

    fun onPublisherClicked(position: Int)
}
