/*
 * Shows categories as collapsible rows. Each row has a bold, tinted name with start and end icons,
 * an optional tip, and an HTML description that stays hidden until the name is tapped. Colors come
 * partly from constructor arguments and partly from ConsentManager's current UI config and
 * localization, which are read again on every bind. Each category's first child item supplies the
 * tip and the description text.
 */
package com.selmemex.mobilesdk.ui.adapter

import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.ConsentManager
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.Description
import com.selmemex.mobilesdk.ui.util.applyCustomFont
import com.selmemex.mobilesdk.ui.util.safeSetTextColor
import com.selmemex.mobilesdk.ui.util.setStartAndEndIcon
import com.selmemex.mobilesdk.util.HtmlFormatter

internal class StackDetailsAdapter(
    private val context: Context,
    private var categories: List<Category>,
    private val titleTextColor: String?,
    private val descTextColor: String?,
    private val regularFontName: String,
    private val boldFontName: String
) : RecyclerView.Adapter<StackDetailsAdapter.StackViewHolder>() {

    override fun onBindViewHolder(holder: StackViewHolder, position: Int) {
        val item = categories[position]

        holder.nameView.safeSetTextColor(titleTextColor)
        holder.nameView.applyCustomFont(boldFontName)
        holder.nameView.text = item.name
        // Stacks pass 0 as the start icon instead of their own iconResource. The end icon is the
        // down arrow in every case.
        holder.nameView.setStartAndEndIcon(if (item.isStack) 0 else item.iconResource, R.drawable.lr_privacy_manager_ic_arrow_down)

        // compoundDrawables is ordered left, top, right, bottom, so index 0 is the leading icon
        // and index 2 is the arrow. Each one is tinted only when it is set.
        if (holder.nameView.compoundDrawables.isNotEmpty()) {
            // Falls back to the given hex string when the config or its field is null. A config
            // color that Color.parseColor cannot read throws IllegalArgumentException.
            holder.nameView.compoundDrawables[0]?.let { bullet ->
                DrawableCompat.setTint(
                    DrawableCompat.wrap(bullet), Color.parseColor(ConsentManager.getUiConfig()?.paragraphFontColor ?: "#ffffff")
                )
            }
            holder.nameView.compoundDrawables[2]?.let { bullet ->
                DrawableCompat.setTint(
                    DrawableCompat.wrap(bullet), Color.parseColor(ConsentManager.getUiConfig()?.accentFontColor ?: "#ff8b00")
                )
            }
        }

        // Requires childItems to be non-empty with a Description first; otherwise this line
        // throws.
        val description = item.childItems[0] as Description

        holder.tipView.applyCustomFont(regularFontName)

        // A null or blank tip hides the view, so a recycled row never keeps the previous
        // category's tip.
        if (description.tip.isNullOrBlank()) {
            holder.tipView.visibility = View.GONE
        } else {
            holder.tipView.visibility = View.VISIBLE
            holder.tipView.safeSetTextColor(ConsentManager.getUiConfig()?.tabTitleFontColor)
            // Shows the localized tip label, then a line break, then the tip text.
            holder.tipView.text = String.format("${ConsentManager.getLangLocalization()?.tip}\n${description.tip}")
        }

        holder.descView.safeSetTextColor(descTextColor)
        holder.descView.applyCustomFont(regularFontName)
        holder.descView.setLinkTextColor(Color.parseColor(ConsentManager.getUiConfig()?.accentFontColor ?: "#ff8b00"))
        // LinkMovementMethod makes the links in the formatted HTML clickable, tinted with the
        // accent color set just above.
        holder.descView.movementMethod = LinkMovementMethod.getInstance()
        holder.descView.text = HtmlFormatter.formatHtml(description.text)
        // The description is reset to hidden on every bind, so recycled rows start collapsed
        // whatever state they had before.
        holder.descView.visibility = View.GONE

        // Tapping the group name expands or collapses its description.
        holder.nameView.setOnClickListener {
            holder.descView.visibility = if (holder.descView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StackViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.lr_privacy_manager_item_stack_details, parent, false)
        return StackViewHolder(v)
    }

    inner class StackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tvGroupName)
        val descView: TextView = itemView.findViewById(R.id.pmGroupDescTv)
        val tipView: TextView = itemView.findViewById(R.id.pmTipTv)
    }

}
