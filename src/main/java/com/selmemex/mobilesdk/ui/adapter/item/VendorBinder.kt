/*
 * Binds the top row of the vendor list. The row holds the publisher entry, a consent-to-all link
 * and the third-party vendors header. Text, visibility and all listeners are set only when
 * ConsentManager has localization loaded; colors need the UI config, while fonts are always
 * applied. User actions go out through the PublisherItemListener: toggling all consent, clicking
 * the switch, and opening the publisher.
 */
package com.selmemex.mobilesdk.ui.adapter.item

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View

import com.selmemex.mobilesdk.ConsentManager
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.ui.util.addRippleEffect
import com.selmemex.mobilesdk.ui.util.addSelector
import com.selmemex.mobilesdk.ui.util.applyCustomFont
import com.selmemex.mobilesdk.ui.util.isNightMode
import com.selmemex.mobilesdk.ui.util.safeSetSwitchColor
import com.selmemex.mobilesdk.ui.util.safeSetTextColor
import com.selmemex.mobilesdk.ui.util.setStartAndEndIcon
import com.selmemex.mobilesdk.ui.util.underLineText

internal object VendorBinder {
    @SuppressLint("ClickableViewAccessibility")
    fun bind(
        holder: VendorViewHolder,
        publisherListener: PublisherItemListener,
        vendorAdapterItem: VendorAdapterItem,
        ctx: Context,
        position: Int,
        regularFontName: String
    ) {
        // If localization is null, none of this block runs, so visibility, texts and listeners
        // keep whatever a previous bind left on the holder.
        ConsentManager.getLangLocalization()?.let {
            // Only isCustom == true shows the publisher name, group text, third-party header and
            // switch; false and null both hide them.
            holder.groupName.visibility =
                if (vendorAdapterItem.isCustom == true) View.VISIBLE else View.GONE
            holder.groupSwitch.visibility =
                if (vendorAdapterItem.isCustom == true) View.VISIBLE else View.GONE
            holder.thirdPartyText.visibility =
                if (vendorAdapterItem.isCustom == true) View.VISIBLE else View.GONE
            holder.consentSwitch.visibility =
                if (vendorAdapterItem.isCustom == true) View.VISIBLE else View.GONE
            // The consent state is read once per bind and captured by the click lambda, which
            // flips its own copy. For example, if all vendors are consented the link reads
            // revokeConsentToAll; one tap sets false, relabels it giveConsentToAll and calls
            // onAllConsentChanged(false). A later bind reads the manager state again.
            var isAllConsented = ConsentManager.areAllVendorsConsented()
            holder.allConsentText.underLineText(if (isAllConsented) it.revokeConsentToAll else it.giveConsentToAll)
            holder.allConsentText.setOnClickListener { _ ->
                isAllConsented = !isAllConsented
                holder.allConsentText.underLineText(if (isAllConsented) it.revokeConsentToAll else it.giveConsentToAll)
                publisherListener.onAllConsentChanged(isAllConsented)
            }
            holder.groupSwitch.text = ""
            holder.consentSwitch.setOnClickListener {
                publisherListener.onSwitchClicked()
            }
            holder.consentSwitch.visibility =
                if (vendorAdapterItem.isCustom == true) View.VISIBLE else View.GONE
            // Ignores drag gestures on the switch so only clicks toggle it
            holder.consentSwitch.setOnTouchListener { _, event ->
                event.actionMasked == MotionEvent.ACTION_MOVE
            }
            // A null isTurned shows as unchecked; setting isChecked in code does not fire the
            // click listener, so onSwitchClicked is not called here.
            holder.consentSwitch.isChecked = vendorAdapterItem.isTurned ?: false
            holder.consentSwitch.safeSetSwitchColor(isNightMode(ctx), ctx)
            // The name comes from the loaded configuration's publisher, not from
            // vendorAdapterItem; a null anywhere in that chain leaves the text empty.
            holder.groupName.text =
                ConsentManager.getConfiguration()?.consentDataConfig?.publisher?.name
            // The position captured here is the one passed to this bind call.
            holder.publisherLayout.setOnClickListener {
                publisherListener.onPublisherClicked(position)
            }
            holder.thirdPartyText.text = it.thirdPartyVendors
        }

        // Without a UI config, the link selector, colors and ripple are not applied, and neither
        // is the icon reset.
        ConsentManager.getUiConfig()?.let {
            holder.allConsentText.addSelector(it.accentFontColor)
            holder.groupName.safeSetTextColor(it.paragraphFontColor)
            holder.publisherLayout.addRippleEffect(it.paragraphFontColor)
            holder.groupName.setStartAndEndIcon(0, 0)
            holder.thirdPartyText.safeSetTextColor(it.tabTitleFontColor)
        }

        // Fonts do not depend on localization or config and are set on every bind.
        holder.allConsentText.applyCustomFont(regularFontName)
        holder.groupName.applyCustomFont(regularFontName)
        holder.groupSwitch.applyCustomFont(regularFontName)
        holder.thirdPartyText.applyCustomFont(regularFontName)
    }
}
