package com.selmemex.mobilesdk.ui.adapter.item

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R

/**
 * Same ids as GroupSwitchViewHolder but without a switch. tvGroupSwitch shows status text here.
 */
internal class SimpleGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
	val titleTextView: TextView = itemView.findViewById(R.id.tvGroupName)
	val statusTextView: TextView = itemView.findViewById(R.id.tvGroupSwitch)
	val parentLayout: LinearLayout = itemView.findViewById(R.id.parentSwitch)
}
