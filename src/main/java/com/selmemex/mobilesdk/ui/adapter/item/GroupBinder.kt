/*
 * Binds one vendor row in a grouped list. It sets the vendor's name and an on/off label chosen by
 * the caller's isOn, then applies the paragraph color from ConsentManager's UI config and the
 * regular font. Taps on the switch container report the vendor id and group position to the
 * PublisherListener. The UI config is read again on every bind, so the colors follow whatever
 * config is loaded at that moment.
 */
package com.selmemex.mobilesdk.ui.adapter.item

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.Drawable

import androidx.core.graphics.drawable.DrawableCompat

import com.selmemex.mobilesdk.ConsentManager
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.ui.util.addRippleEffect
import com.selmemex.mobilesdk.ui.util.applyCustomFont
import com.selmemex.mobilesdk.ui.util.safeSetTextColor

internal object GroupBinder {
    @SuppressLint("ClickableViewAccessibility")
    fun bind(
        holder: GroupViewHolder,
        listener: PublisherListener,
        vendor: VendorAdapterItem,
        groupPosition: Int,
        regularFontName: String?,
        isOn: Boolean
    ) {
        holder.groupName.text = vendor.name
        holder.groupName.safeSetTextColor(ConsentManager.getUiConfig()?.paragraphFontColor)
        holder.groupName.applyCustomFont(regularFontName)

        holder.parentSwitch.addRippleEffect(ConsentManager.getUiConfig()?.paragraphFontColor)
        holder.parentSwitch.setOnClickListener {
            // 9999 stands in for a vendor without an id
            listener.onVendorClicked(vendor.id ?: 9999, groupPosition)
        }
        // The label depends only on isOn, not on any field of the vendor; if no localization is
        // loaded the text becomes empty.
        holder.statusTextView.text = if (isOn) {
            ConsentManager.getLangLocalization()?.on
        } else {
            ConsentManager.getLangLocalization()?.off
        }
        holder.statusTextView.safeSetTextColor(ConsentManager.getUiConfig()?.paragraphFontColor)
        holder.statusTextView.applyCustomFont(regularFontName)

        if (holder.statusTextView.compoundDrawables.isNotEmpty()) {
            // Index 2 of compoundDrawables is the right-hand drawable; the tint is applied only
            // when both that drawable and a non-blank color string exist, and a non-blank string
            // that is not a color makes Color.parseColor throw.
            val drawable: Drawable? = holder.statusTextView.compoundDrawables[2]
            if (drawable != null && !ConsentManager.getUiConfig()?.paragraphFontColor.isNullOrBlank()) {
                DrawableCompat.setTint(
                    DrawableCompat.wrap(drawable), Color.parseColor(ConsentManager.getUiConfig()?.paragraphFontColor)
                )
            }
        }
    }
}
