/*
 * Fills a collapsible section header row: text, colour and font on the title, and a tap on the
 * whole header reports the row position.
 */
package com.selmemex.mobilesdk.ui.adapter.item

import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.ui.util.applyCustomFont
import com.selmemex.mobilesdk.ui.util.safeSetTextColor

internal object ExpandableTitleBinder {
	fun bindExpandableTitle(
		holder: ExpandableTitleViewHolder,
		regularFontName: String?,
		listener: ExpandableTitleListener,
		config: UiConfig?,
		name: String,
		position: Int
	) {
		holder.titleTextView.safeSetTextColor(config?.paragraphFontColor)
		holder.titleTextView.text = name
		holder.titleTextView.applyCustomFont(regularFontName)
		// The position is captured at bind time, so rebinding the holder replaces this listener
		// with one for the new position.
		holder.expandLayout.setOnClickListener {
			listener.onExpandClick(position)
		}
	}
}
