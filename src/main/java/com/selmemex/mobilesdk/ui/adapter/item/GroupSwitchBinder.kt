/*
 * Binds a vendor row that carries a consent switch: name, colours, font and two click targets,
 * each reporting the vendor's list index to GroupSwitchListener.
 */
package com.selmemex.mobilesdk.ui.adapter.item

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.selmemex.mobilesdk.ConsentManager
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.ui.util.addRippleEffect
import com.selmemex.mobilesdk.ui.util.applyCustomFont
import com.selmemex.mobilesdk.ui.util.isNightMode
import com.selmemex.mobilesdk.ui.util.safeSetSwitchColor
import com.selmemex.mobilesdk.ui.util.safeSetTextColor

internal object GroupSwitchBinder {
	@SuppressLint("ClickableViewAccessibility")
	fun bindVendor(holder: GroupSwitchViewHolder, switchListener: GroupSwitchListener, vendor: VendorAdapterItem, vendorIndex: Int, ctx: Context, regularFontName: String) {
		// Only isCustom == true shows the bare name; false or null wraps it in the asterisk string
		// resource.
		holder.titleTextView.text = if(vendor.isCustom == true) vendor.name else ctx.getString(R.string.asterisk, vendor.name)

		holder.parentLayout.addRippleEffect(ConsentManager.getUiConfig()?.paragraphFontColor)

		// The switch appears only when claimsConsent is exactly true; a null isTurned leaves it
		// unchecked.
		holder.switchCompat.visibility = if(vendor.claimsConsent == true) View.VISIBLE else View.GONE
		holder.switchLabel.text = ""
		holder.switchCompat.isChecked = vendor.isTurned == true
		// Swallow drag gestures so the switch only reacts to clicks
		holder.switchCompat.setOnTouchListener { _, event -> event.actionMasked == MotionEvent.ACTION_MOVE }

		holder.switchCompat.safeSetSwitchColor(isNightMode(ctx), ctx)
		holder.titleTextView.safeSetTextColor(ConsentManager.getUiConfig()?.paragraphFontColor)

		// A tap on the row reports the vendor id, or 9999 when the id is null, together with the
		// index.
		holder.parentLayout.setOnClickListener {
			switchListener.onVendorClick(vendor.id ?: 9999, vendorIndex)
		}

		// The switch toggles its own checked state; the listener gets only the index, not the new
		// value.
		holder.switchCompat.setOnClickListener {
			switchListener.onSwitchClick(vendorIndex)
		}

		holder.titleTextView.applyCustomFont(regularFontName)
		holder.switchLabel.applyCustomFont(regularFontName)
	}
}
