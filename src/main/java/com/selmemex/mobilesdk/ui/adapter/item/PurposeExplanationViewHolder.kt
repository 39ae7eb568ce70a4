/*
 * Holds the single explanation TextView that PurposeExplanationBinder formats and styles.
 */
package com.selmemex.mobilesdk.ui.adapter.item

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selmemex.mobilesdk.R

internal class PurposeExplanationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val explanationText: TextView = itemView.findViewById(R.id.pmPurposeExplanationText)
}
