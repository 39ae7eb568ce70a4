/*
 * Binds one purpose row: a title that reports clicks, a description, an optional collapsible legal
 * text, and consent and legitimate-interest controls. Each control shows either a switch wired to
 * ConsentListener or, for default-enabled or partner entries, a shared "always on" label. The
 * consent block runs before the legitimate-interest block, and both write that same label, so the
 * later block decides whether it stays visible. Colours from UiConfig are applied only when set,
 * and strings come from LangLocalization and may be null.
 */
package com.selmemex.mobilesdk.ui.adapter.item

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.core.graphics.drawable.DrawableCompat
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.ui.util.applyCustomFont
import com.selmemex.mobilesdk.ui.util.isNightMode
import com.selmemex.mobilesdk.ui.util.safeSetBackgroundColor
import com.selmemex.mobilesdk.ui.util.safeSetSwitchColor
import com.selmemex.mobilesdk.ui.util.safeSetTextColor
import com.selmemex.mobilesdk.ui.util.setStartAndEndIcon
import com.selmemex.mobilesdk.ui.util.switchVisibilityWithGone

internal object PurposeBinder {
    /**
     * Type 97 hides the consent label and keeps the consent path from showing the "always on"
     * label; no other type value changes anything here.
     */
    fun bind(
        type: Int?,
        title: String?,
        description: String?,
        legalText: String?,
        holder: PurposeViewHolder,
        context: Context,
        regularFontName: String?,
        titleFontName: String?,
        listener: ConsentListener,
        localization: LangLocalization?,
        config: UiConfig?,
        consentVisible: Boolean,
        legIntVisible: Boolean,
        consentOn: Boolean,
        legIntOn: Boolean,
        isDefaultEnabledOrPartner: Boolean,
        isLegIntDefaultEnabledOrPartner: Boolean
    ) {
        holder.titleTextView.setOnClickListener {
            listener.onTitleClick()
        }

        // Set title
        holder.titleTextView.safeSetTextColor(config?.paragraphFontColor)
        holder.titleTextView.setStartAndEndIcon(
            "arrow_left",
            "no_icon"
        )
        holder.titleTextView.text = title
        holder.titleTextView.applyCustomFont(titleFontName)
        holder.divider.safeSetBackgroundColor(config?.accentFontColor)

        // getCompoundDrawables returns left, top, right and bottom entries, so index 0 is the left
        // icon; it is tinted only when paragraphFontColor is non-blank, and a null entry is
        // skipped.
        if (holder.titleTextView.compoundDrawables.isNotEmpty()) {
            val leftDrawable = holder.titleTextView.compoundDrawables[0]
            leftDrawable?.let { drawable ->
                config?.paragraphFontColor?.takeIf { it.isNotBlank() }?.let { paragraphFontColor ->
                    val wrappedDrawable = DrawableCompat.wrap(drawable)
                    DrawableCompat.setTint(wrappedDrawable, Color.parseColor(paragraphFontColor))
                }
            }
        }

        // Set description
        holder.descText.safeSetTextColor(config?.paragraphFontColor)
        holder.descText.applyCustomFont(regularFontName)
        holder.descText.text = description

        // Set Legal text
        val displayLegalText = !legalText.isNullOrBlank()
        // A null, empty or whitespace-only legalText hides both the "more info" label and the
        // legal text.
        if (!displayLegalText) {
            holder.legalTextView.visibility = View.GONE
            holder.legalDescText.visibility = View.GONE
        } else {
            holder.legalTextView.visibility = View.VISIBLE
            holder.legalTextView.safeSetTextColor(config?.paragraphFontColor)
            holder.legalTextView.text = localization?.moreInfo
            holder.legalTextView.applyCustomFont(regularFontName)
            holder.legalTextView.setStartAndEndIcon(
                "no_icon",
                if (isNightMode(context)) "arrow_down_white" else "arrow_down"
            )
            if (holder.legalTextView.compoundDrawables.isNotEmpty()) {
                // Index 2 is the right-hand arrow, tinted with accentFontColor rather than the
                // paragraph colour.
                val rightDrawable = holder.legalTextView.compoundDrawables[2]
                rightDrawable?.let { drawable ->
                    config?.accentFontColor?.takeIf { it.isNotBlank() }?.let { accentFontColor ->
                        val wrappedDrawable = DrawableCompat.wrap(drawable)
                        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(accentFontColor))
                    }
                }
            }
            holder.legalTextView.setOnClickListener {
                holder.legalDescText.switchVisibilityWithGone()
            }
            holder.legalDescText.applyCustomFont(regularFontName)
            holder.legalDescText.text = legalText
            // Reset to hidden on every bind, so a recycled row that was expanded starts collapsed
            // until the label is tapped again.
            holder.legalDescText.visibility = View.GONE

            holder.legalDescText.safeSetTextColor(config?.paragraphFontColor)
        }

        holder.purposeConsentText.safeSetTextColor(config?.paragraphFontColor)
        holder.purposeConsentText.text = localization?.consent
        holder.purposeConsentText.applyCustomFont(regularFontName)
        // For example, consentVisible true with type 97 still hides the consent label.
        holder.purposeConsentText.visibility =
            if (consentVisible && type != 97) View.VISIBLE else View.GONE

        holder.legitimateInterestText.safeSetTextColor(config?.paragraphFontColor)
        holder.legitimateInterestText.text = localization?.legitimateInterest
        holder.legitimateInterestText.applyCustomFont(regularFontName)
        holder.legitimateInterestText.visibility =
            if (legIntVisible) View.VISIBLE else View.GONE

        // Default-enabled or partner purposes get no consent switch; the "always on" label
        // replaces it except for type 97, where the label is hidden.
        if (isDefaultEnabledOrPartner) {
            holder.purposeConsentSwitch.visibility = View.GONE
            if (type != 97) {
                bindAlwaysOn(holder, config, localization, regularFontName)
            } else {
                holder.legitimateInterestOnText.visibility = View.GONE
            }
        } else {
            holder.purposeConsentSwitch.visibility = View.VISIBLE
            holder.purposeConsentSwitch.visibility =
                if (consentVisible) View.VISIBLE else View.GONE
            // The previous row's listener is dropped first, so setting the state reports nothing.
            holder.purposeConsentSwitch.setOnCheckedChangeListener(null)
            holder.purposeConsentSwitch.isChecked = consentOn
            holder.purposeConsentSwitch.safeSetSwitchColor(isNightMode(context), context)
            holder.purposeConsentSwitch.setOnCheckedChangeListener { _, isChecked ->
                listener.onConsentChanged(isChecked)
            }
            // Hides the shared label, but the legitimate-interest block below can show it again:
            // with isDefaultEnabledOrPartner false, isLegIntDefaultEnabledOrPartner true and type
            // 1, the label ends up visible.
            holder.legitimateInterestOnText.visibility = View.GONE
        }

        // Same choice for legitimate interest; this branch does not hide the "always on" label for
        // type 97, so it keeps whatever the consent block set.
        if (isLegIntDefaultEnabledOrPartner) {
            holder.legitimateInterestSwitch.visibility = View.GONE
            if (type != 97) {
                bindAlwaysOn(holder, config, localization, regularFontName)
            }
        } else {
            // Dropped before setting isChecked, as with the consent switch, so the recycled row's
            // old callback does not fire with the new state.
            holder.legitimateInterestSwitch.setOnCheckedChangeListener(null)
            holder.legitimateInterestSwitch.isChecked = legIntOn
            holder.legitimateInterestSwitch.visibility =
                if (legIntVisible) View.VISIBLE else View.GONE
            holder.legitimateInterestSwitch.safeSetSwitchColor(isNightMode(context), context)
            holder.legitimateInterestSwitch.setOnCheckedChangeListener { _, isChecked ->
                listener.onLegIntChanged(isChecked)
            }
        }
    }

    /**
     * Fills and shows the single legitimateInterestOnText view; both the consent and
     * legitimate-interest paths call it, and a second call just repeats the same assignments.
     */
    private fun bindAlwaysOn(
        holder: PurposeViewHolder,
        config: UiConfig?,
        localization: LangLocalization?,
        fontName: String?,
    ) {
        holder.legitimateInterestOnText.safeSetTextColor(config?.paragraphFontColor)
        holder.legitimateInterestOnText.applyCustomFont(fontName)
        holder.legitimateInterestOnText.text = localization?.alwaysOn
        holder.legitimateInterestOnText.visibility = View.VISIBLE
    }
}
