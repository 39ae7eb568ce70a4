package com.selmemex.mobilesdk.util

import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * Turns the HTML texts of the configuration and vendor list into styled text; null gives empty
 * text.
 */
internal object HtmlFormatter {
    fun formatHtml(html: String?): Spanned =
        HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
}
