/*
 * Holds the title text and the clickable header layout of an expandable row, looked up once when
 * the holder is created so each bind reuses them.
 */
package com.selmemex.mobilesdk.ui.adapter.item

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R

internal class ExpandableTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
	val titleTextView: TextView = itemView.findViewById(R.id.pmExpandTitle)
	val expandLayout: ConstraintLayout = itemView.findViewById(R.id.pmPdFirstExpandableTitle)
}
