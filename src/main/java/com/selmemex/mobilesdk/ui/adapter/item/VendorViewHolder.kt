/*
 * Caches the views of the vendor list's top row that VendorBinder fills: the consent-to-all link,
 * the publisher name and its switch, the third-party header, and the clickable publisher layout.
 * groupName and groupSwitch use the same ids, tvGroupName and tvGroupSwitch, that GroupViewHolder
 * looks up.
 */
package com.selmemex.mobilesdk.ui.adapter.item

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.selmemex.mobilesdk.R

internal class VendorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val allConsentText: TextView = itemView.findViewById(R.id.pmVlConsentAllTv)
    val groupName: TextView = itemView.findViewById(R.id.tvGroupName)
    val groupSwitch: TextView = itemView.findViewById(R.id.tvGroupSwitch)
    val thirdPartyText: TextView = itemView.findViewById(R.id.pmVlThirdPartyTv)
    val consentSwitch: SwitchCompat = itemView.findViewById(R.id.swGroup)
    val publisherLayout: LinearLayout = itemView.findViewById(R.id.pmVlPublisherLayout)
}
