/*
 * Binds a vendor row without a switch: the name, a row click reporting id and index to
 * SimpleGroupListener, and a status label. Colours and strings are read from ConsentManager at
 * each bind rather than passed in.
 */
package com.selmemex.mobilesdk.ui.adapter.item

import android.annotation.SuppressLint
import android.graphics.Color
import androidx.core.graphics.drawable.DrawableCompat
import com.selmemex.mobilesdk.ConsentManager
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.ui.util.addRippleEffect
import com.selmemex.mobilesdk.ui.util.applyCustomFont
import com.selmemex.mobilesdk.ui.util.safeSetTextColor

internal object SimpleGroupBinder {
	@SuppressLint("ClickableViewAccessibility")
	fun bindSimpleGroup(holder: SimpleGroupViewHolder,
						listener: SimpleGroupListener,
						vendor: VendorAdapterItem,
						vendorIndex: Int,
						regularFontName: String?,
						isChecked: Boolean,
						tabType: Int?) {
		// Same naming rule as the switch row: only isCustom == true skips the asterisk string
		// resource, and the context comes from the row's own view.
		holder.titleTextView.text = if (vendor.isCustom == true) vendor.name else
			holder.parentLayout.context.getString(
				R.string.asterisk,
				vendor.name
			)

		holder.titleTextView.safeSetTextColor(ConsentManager.getUiConfig()?.paragraphFontColor)
		holder.titleTextView.applyCustomFont(regularFontName)

		holder.parentLayout.addRippleEffect(ConsentManager.getUiConfig()?.paragraphFontColor)

		holder.parentLayout.setOnClickListener {
			listener.onVendorClick(vendor.id ?: 9999, vendorIndex)
		}

		// Tab types 99 and 97 show no status text; otherwise isChecked picks the localized on or
		// off string, which is null when getLangLocalization returns null.
		holder.statusTextView.text =
			if (tabType == 99 || tabType == 97)
				""
			else
				if (isChecked) ConsentManager.getLangLocalization()?.on else ConsentManager.getLangLocalization()?.off
		holder.statusTextView.safeSetTextColor(ConsentManager.getUiConfig()?.paragraphFontColor)
		holder.statusTextView.applyCustomFont(regularFontName)
		if (holder.statusTextView.compoundDrawables.isNotEmpty()) {
			// Index 2 of the left, top, right, bottom array is the right-hand icon, tinted only
			// when a non-blank paragraph colour is configured.
			val rightDrawable = holder.statusTextView.compoundDrawables[2]
			rightDrawable?.let { drawable ->
				ConsentManager.getUiConfig()?.paragraphFontColor?.takeIf { it.isNotBlank() }
					?.let { paragraphFontColor ->
						val wrappedDrawable = DrawableCompat.wrap(drawable)
						DrawableCompat.setTint(wrappedDrawable, Color.parseColor(paragraphFontColor))
					}
			}
		}
	}
}
