package com.selmemex.mobilesdk.ui.adapter.item

/**
 * Receives a tap on an expandable title, with the position captured when the row was bound.
 */
internal interface ExpandableTitleListener {
    fun onExpandClick(position: Int)
}
