package com.selmemex.mobilesdk.ui.adapter.item

/**
 * Receives the taps of a purpose row: its title and its consent and legitimate-interest switches.
 */
internal interface ConsentListener {
    fun onTitleClick()

    fun onConsentChanged(isChecked: Boolean)

    fun onLegIntChanged(isChecked: Boolean)
}
