/*
 * Turns a vendor list into RecyclerView rows: a title, vendor rows, group-switch rows and an
 * explanation-links row, with the layout and binder chosen from each VendorAdapterItem's type. The
 * title heading and legitimate-interest note are read from ConsentManager's current localization
 * on each bind, not passed in. The fixed UiConfig, font and listeners from the constructor are
 * handed to the binders. setItems swaps the list without notifying RecyclerView, so the caller has
 * to trigger the redraw.
 */
package com.selmemex.mobilesdk.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.ConsentManager
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.ui.adapter.item.GroupSwitchBinder
import com.selmemex.mobilesdk.ui.adapter.item.GroupSwitchListener
import com.selmemex.mobilesdk.ui.adapter.item.GroupSwitchViewHolder
import com.selmemex.mobilesdk.ui.adapter.item.PublisherItemListener
import com.selmemex.mobilesdk.ui.adapter.item.PurposeExplanationBinder
import com.selmemex.mobilesdk.ui.adapter.item.PurposeExplanationViewHolder
import com.selmemex.mobilesdk.ui.adapter.item.TitleBinder
import com.selmemex.mobilesdk.ui.adapter.item.TitleViewHolder
import com.selmemex.mobilesdk.ui.adapter.item.VendorBinder
import com.selmemex.mobilesdk.ui.adapter.item.VendorViewHolder

@Suppress("EXPERIMENTAL_API_USAGE")
internal class VendorListAdapter(
    private val context: Context,
    private var items: List<VendorAdapterItem>,
    private val publisherListener: PublisherItemListener,
    private val switchListener: GroupSwitchListener,
    private val regularFontName: String,
    private val uiConfig: UiConfig
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only replaces the list reference. No notify call happens here, so RecyclerView keeps its old
     * rows and count until the caller reports the change.
     */
    fun setItems(item: List<VendorAdapterItem>) {
        this.items = item
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Items with no type are treated as TITLE rows.
        return items[position].type ?: TITLE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TITLE -> {
                // The item's name becomes the text under the localized vendors heading. Without a
                // name, it falls back to the break-point resource plus the legitimate-interest
                // note.
                val title = items[position].name ?: "${context.getString(R.string.html_break_point)}${ConsentManager.getLangLocalization()?.legitimateInterestNote}"

                TitleBinder.bindTitle(
                    ConsentManager.getLangLocalization()?.vendorsTitle ?: "",
                    title,
                    holder as TitleViewHolder,
                    regularFontName,
                    uiConfig
                )
            }
            // Unlike the other rows, this binder also receives the adapter position along with the
            // item.
            VENDOR -> VendorBinder.bind(
                holder as VendorViewHolder,
                publisherListener,
                items[position],
                context,
                position,
                regularFontName
            )
            // The cast relies on onCreateViewHolder building a GroupSwitchViewHolder for
            // SWITCH_GROUP_VENDORS.
            SWITCH_GROUP_VENDORS -> GroupSwitchBinder.bindVendor(
                holder as GroupSwitchViewHolder,
                switchListener,
                items[position],
                position,
                context,
                regularFontName
            )
            EXPLANATION_LINKS -> {
                PurposeExplanationBinder.bind(holder as PurposeExplanationViewHolder, context, regularFontName, uiConfig, false)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        // Any type other than 1, 2 or 3 gets the explanation-links holder. onBindViewHolder only
        // binds that holder for EXPLANATION_LINKS, so any other unknown type shows an unbound
        // layout.
        return when (viewType) {
            TITLE -> TitleViewHolder(inflater.inflate(R.layout.lr_privacy_manager_title_layout, parent, false))
            VENDOR -> VendorViewHolder(inflater.inflate(R.layout.lr_privacy_manager_publisher_item, parent, false))
            SWITCH_GROUP_VENDORS -> GroupSwitchViewHolder(inflater.inflate(R.layout.lr_privacy_manager_switch_group_vendors, parent, false))
            else -> PurposeExplanationViewHolder(inflater.inflate(R.layout.lr_privacy_manager_iab_layout, parent, false))
        }
    }

    /**
     * These type numbers belong to this adapter only; the same number can mean a different row in
     * PrivacyListAdapter, for example 2 is VENDOR here but PURPOSE there.
     */
    companion object {
        const val TITLE = 1
        const val VENDOR = 2
        const val SWITCH_GROUP_VENDORS = 3
        const val EXPLANATION_LINKS = 4
    }

}
