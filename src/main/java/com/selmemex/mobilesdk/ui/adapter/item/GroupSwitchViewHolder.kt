/*
 * Caches the name label, a text label beside the switch, the switch and the row layout for a
 * vendor row, found by id once per holder and filled in by GroupSwitchBinder.
 */
package com.selmemex.mobilesdk.ui.adapter.item

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R

internal class GroupSwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
	val titleTextView: TextView = itemView.findViewById(R.id.tvGroupName)
	val switchLabel: TextView = itemView.findViewById(R.id.tvGroupSwitch)
	val switchCompat: SwitchCompat = itemView.findViewById(R.id.swGroup)
	val parentLayout: LinearLayout = itemView.findViewById(R.id.parentSwitch)
}
