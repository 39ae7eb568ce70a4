/*
 * Looks up the views of one purpose row when the holder is created. These are a title and
 * description with a divider, a separate legal section, and two labelled switches.
 */
package com.selmemex.mobilesdk.ui.adapter.item

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.selmemex.mobilesdk.R

internal class PurposeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleTextView: TextView = itemView.findViewById(R.id.pmPdTitleTv)
    val divider: View = itemView.findViewById(R.id.dividerView)
    val descText: TextView = itemView.findViewById(R.id.pmPdDescTv)
    /**
     * The legal section has its own title and description views, apart from descText.
     */
    val legalTextView: TextView = itemView.findViewById(R.id.pmPdPurposeLegalTv)
    val legalDescText: TextView = itemView.findViewById(R.id.lpmPdLegalDescTv)
    val purposeConsentText: TextView = itemView.findViewById(R.id.pmPdPurposeConsentTv)
    /**
     * The consent and legitimate-interest switches are separate SwitchCompat views, each with its
     * own label TextView, so the two choices are set independently.
     */
    val purposeConsentSwitch: SwitchCompat = itemView.findViewById(R.id.pmPdPurposeConsentSwitch)
    val legitimateInterestText: TextView = itemView.findViewById(R.id.pmPdLegitimateInterestTv)
    val legitimateInterestOnText: TextView = itemView.findViewById(R.id.pmPdLegitimateInterestOnTv)
    val legitimateInterestSwitch: SwitchCompat = itemView.findViewById(R.id.pmPdLegitimateInterestSwitch)
}
