/*
 * Fills the explanation row of the purpose list. The text and color come from ConsentManager's
 * localization and the passed UiConfig. For overflow layouts the binder also strips the view's
 * margins.
 */
package com.selmemex.mobilesdk.ui.adapter.item

import android.content.Context
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.selmemex.mobilesdk.ConsentManager
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.ui.util.applyCustomFont
import com.selmemex.mobilesdk.ui.util.safeSetTextColor

/**
 * Binds the localized IAB explanation text, formatted through [R.string.star_at_start].
 */
internal object PurposeExplanationBinder {
    fun bind(
        holder: PurposeExplanationViewHolder,
        context: Context,
        regularFontName: String?,
        config: UiConfig?,
        isOverflowLayout: Boolean
    ) {
        // Without loaded localization the text is left unchanged; a null iabExplanation is
        // formatted as an empty string.
        ConsentManager.getLangLocalization()?.let {
            holder.explanationText.text = context.getString(
                R.string.star_at_start,
                it.iabExplanation ?: ""
            )
        }
        holder.explanationText.safeSetTextColor(config?.paragraphFontColor)
        holder.explanationText.applyCustomFont(regularFontName)
        // Only overflow layouts get new params: WRAP_CONTENT in both directions with zero margins,
        // replacing any margins or constraints from the XML. These are ConstraintLayout params, so
        // the parent is expected to be a ConstraintLayout; when the flag is false, the params are
        // not reset.
        if (isOverflowLayout) {
            val contentSelector = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, 0, 0, 0)
            }
            holder.explanationText.layoutParams = contentSelector
        }
    }
}
