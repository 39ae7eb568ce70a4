/*
 * Caches the three views GroupBinder fills for a vendor row: the name, the on/off status text
 * whose right drawable is tinted, and the clickable container that reports taps.
 */
package com.selmemex.mobilesdk.ui.adapter.item

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selmemex.mobilesdk.R

internal class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val groupName: TextView = itemView.findViewById(R.id.tvGroupName)
    val statusTextView: TextView = itemView.findViewById(R.id.tvGroupSwitch)
    val parentSwitch: LinearLayout = itemView.findViewById(R.id.parentSwitch)
}
