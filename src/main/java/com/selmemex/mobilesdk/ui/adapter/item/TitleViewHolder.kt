/*
 * Caches the title and description text views of a header row, found once by id and filled by
 * TitleBinder.
 */
package com.selmemex.mobilesdk.ui.adapter.item

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R

internal class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleTextView: TextView = itemView.findViewById(R.id.pmTitleTv)
    val descTextView: TextView = itemView.findViewById(R.id.pmTitleDescTv)
}
