/*
 * Fills a header row whose description is HTML: it is converted by HtmlFormatter and given
 * LinkMovementMethod so links in it respond to taps.
 */
package com.selmemex.mobilesdk.ui.adapter.item

import android.text.method.LinkMovementMethod
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.ui.util.applyCustomFont
import com.selmemex.mobilesdk.ui.util.safeSetTextColor
import com.selmemex.mobilesdk.util.HtmlFormatter

internal object TitleBinder {
	fun bindTitle(title: String?, desc: String?, holder: TitleViewHolder, regularFontName: String?, config: UiConfig?) {
		holder.descTextView.text = HtmlFormatter.formatHtml(desc)
		holder.descTextView.movementMethod = LinkMovementMethod.getInstance()

		holder.titleTextView.text = title
		// The title uses tabTitleFontColor while the description uses paragraphFontColor; both
		// share regularFontName.
		holder.titleTextView.safeSetTextColor(config?.tabTitleFontColor)

		holder.titleTextView.applyCustomFont(regularFontName)

		holder.descTextView.safeSetTextColor(config?.paragraphFontColor)
		holder.descTextView.applyCustomFont(regularFontName)
	}
}
