/*
 * Caches the name TextView of a vendor-name header row so VendorNameBinder can set it without
 * repeated lookups.
 */
package com.selmemex.mobilesdk.ui.adapter.item

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selmemex.mobilesdk.R

internal class GroupNameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val groupName: TextView = itemView.findViewById(R.id.tvGroupName)
}
