/*
 * Sets a header row's text to the vendor's name, colored with tabTitleFontColor and drawn in the
 * regular font. Unlike GroupBinder, it uses the tab-title color and attaches no click handling.
 */
package com.selmemex.mobilesdk.ui.adapter.item

import android.annotation.SuppressLint

import com.selmemex.mobilesdk.ConsentManager
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.ui.util.applyCustomFont
import com.selmemex.mobilesdk.ui.util.safeSetTextColor

internal object VendorNameBinder {
    @SuppressLint("ClickableViewAccessibility")
    fun bind(holder: GroupNameViewHolder, vendor: VendorAdapterItem, regularFontName: String?) {
        holder.groupName.text = vendor.name
        holder.groupName.safeSetTextColor(ConsentManager.getUiConfig()?.tabTitleFontColor)
        holder.groupName.applyCustomFont(regularFontName)
    }
}
