/*
 * Turns a list of VendorAdapterItem rows of mixed kinds into RecyclerView views, choosing a layout
 * and a binder from each item's numeric type. onCreateViewHolder maps each type to a holder class
 * and layout. onBindViewHolder casts the holder back to that class and hands the item's fields to
 * a static binder object, together with the styling, localization and listeners the adapter was
 * built with. The list and the allow-all and expanded flags can be changed after construction. The
 * flags are only read while a PURPOSE row is being bound.
 */
package com.selmemex.mobilesdk.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.ui.adapter.item.ConsentListener
import com.selmemex.mobilesdk.ui.adapter.item.ExpandableTitleBinder
import com.selmemex.mobilesdk.ui.adapter.item.ExpandableTitleListener
import com.selmemex.mobilesdk.ui.adapter.item.ExpandableTitleViewHolder
import com.selmemex.mobilesdk.ui.adapter.item.GroupBinder
import com.selmemex.mobilesdk.ui.adapter.item.GroupNameViewHolder
import com.selmemex.mobilesdk.ui.adapter.item.GroupViewHolder
import com.selmemex.mobilesdk.ui.adapter.item.PublisherListener
import com.selmemex.mobilesdk.ui.adapter.item.PurposeBinder
import com.selmemex.mobilesdk.ui.adapter.item.PurposeExplanationBinder
import com.selmemex.mobilesdk.ui.adapter.item.PurposeExplanationViewHolder
import com.selmemex.mobilesdk.ui.adapter.item.PurposeViewHolder
import com.selmemex.mobilesdk.ui.adapter.item.SimpleGroupBinder
import com.selmemex.mobilesdk.ui.adapter.item.SimpleGroupListener
import com.selmemex.mobilesdk.ui.adapter.item.SimpleGroupViewHolder
import com.selmemex.mobilesdk.ui.adapter.item.TitleBinder
import com.selmemex.mobilesdk.ui.adapter.item.TitleViewHolder
import com.selmemex.mobilesdk.ui.adapter.item.VendorNameBinder

/**
 * Holds per-screen styling, localization, listeners and four state flags. All four flags are
 * passed unchanged to every PURPOSE row, but only isAllowAll and isExpandableGroupExpanded have
 * setters.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
@SuppressLint("NotifyDataSetChanged")
internal class PrivacyListAdapter(
    layout: Int,
    private val layoutStyle: Int,
    private val titleFontColor: String?,
    private val descriptionFontColor: String?,
    private val accentFontColor: String?,
    private val customRegularFontName: String?,
    private val context: Context,
    private val langLocalization: LangLocalization?,
    private val uiConfig: UiConfig?,
    private var items: MutableList<VendorAdapterItem>,
    private val switchListeners: ConsentListener,
    private val showHideListener: ExpandableTitleListener,
    private val vendorListener: SimpleGroupListener,
    private val publisherListener: PublisherListener,
    private val regularFontName: String?,
    private val customBoldFontName: String?,
    private val showLegitimateInterest: Boolean,
    private val showLabels: Boolean,
    private var isExpandableGroupExpanded: Boolean,
    private var isAllowAll: Boolean,
    private var isEnabled: Boolean,
    private var isSwitchEnabled: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps the caller's list object itself rather than a copy, so later addOrRemoveItems calls
     * change that same list. It then redraws every row.
     */
    fun setItems(item: MutableList<VendorAdapterItem>) {
        this.items = item
        notifyDataSetChanged()
    }

    /**
     * Only stores the flag. Rows already on screen keep their old state until they are bound
     * again, for example after a full redraw from setItems or addOrRemoveItems.
     */
    fun setAllowAll(isAllowAll: Boolean) {
        this.isAllowAll = isAllowAll
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    /**
     * An item with no type reports 0, which matches no constant. onCreateViewHolder falls to its
     * default layout for it, and onBindViewHolder binds nothing into it.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type ?: 0
    }

    /**
     * Dispatches on the holder's view type rather than the item's. Each cast assumes
     * onCreateViewHolder built the holder class paired with that type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TITLE -> {
                // A title item without a name gets a description made of the break-point string
                // resource followed by the localized legitimate-interest note.
                val desc = items[position].name ?: "${context.getString(R.string.html_break_point)}${langLocalization?.legitimateInterestNote}"
                TitleBinder.bindTitle(items[position].title, desc, holder as TitleViewHolder, regularFontName, uiConfig)
            }
            // PURPOSE rows are the only ones that read the adapter's flags, so setAllowAll and
            // setExpanded take effect here on the next bind.
            PURPOSE -> PurposeBinder.bind(
                layoutStyle, items[position].name, items[position].description, items[position].legalText, holder as PurposeViewHolder,
                context, regularFontName, customBoldFontName, switchListeners, langLocalization, uiConfig,
                showLegitimateInterest, showLabels, isExpandableGroupExpanded, isAllowAll, isEnabled, isSwitchEnabled
            )
            // A missing name falls back to an empty string and a missing id falls back to 0.
            EXPANDABLE_TITLE -> ExpandableTitleBinder.bindExpandableTitle(
                holder as ExpandableTitleViewHolder,
                customBoldFontName, showHideListener, uiConfig, items[position].name ?: "", items[position].id ?: 0
            )
            // A null isTurned is passed as false; SIMPLE_GROUP below follows the same rule.
            GROUP -> GroupBinder.bind(
                holder as GroupViewHolder, publisherListener, items[position], position,
                regularFontName, items[position].isTurned ?: false
            )
            VENDOR_NAME -> VendorNameBinder.bind(holder as GroupNameViewHolder, items[position], regularFontName)
            SIMPLE_GROUP -> SimpleGroupBinder.bindSimpleGroup(
                holder as SimpleGroupViewHolder, vendorListener, items[position], position, regularFontName,
                items[position].isTurned ?: false, layoutStyle
            )
            EXPLANATION_LINKS -> {
                PurposeExplanationBinder.bind(holder as PurposeExplanationViewHolder, context, regularFontName, uiConfig, false)
            }
        }
    }

    /**
     * GROUP and SIMPLE_GROUP inflate the same layout but wrap it in different holder classes,
     * which picks the binder used later.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)

        // Any type outside 1 to 7, including the 0 reported for untyped items, gets an
        // ExpandableTitleViewHolder on the switch-group-parent layout.
        return when (viewType) {
            TITLE -> TitleViewHolder(inflater.inflate(R.layout.lr_privacy_manager_title_layout, parent, false))
            PURPOSE -> PurposeViewHolder(inflater.inflate(R.layout.lr_privacy_manager_purpose_switch_layout, parent, false))
            EXPANDABLE_TITLE -> ExpandableTitleViewHolder(inflater.inflate(R.layout.lr_privacy_manager_show_hide_list_layout, parent, false))
            GROUP -> GroupViewHolder(inflater.inflate(R.layout.lr_privacy_manager_vendor_view_layout, parent, false))
            VENDOR_NAME -> GroupNameViewHolder(inflater.inflate(R.layout.lr_privacy_manager_our_partners_layout, parent, false))
            SIMPLE_GROUP -> SimpleGroupViewHolder(inflater.inflate(R.layout.lr_privacy_manager_vendor_view_layout, parent, false))
            EXPLANATION_LINKS -> PurposeExplanationViewHolder(inflater.inflate(R.layout.lr_privacy_manager_iab_layout, parent, false))
            else -> ExpandableTitleViewHolder(inflater.inflate(R.layout.lr_privacy_manager_switch_group_parent, parent, false))
        }

    }

    /**
     * Like setAllowAll, this only stores the value for PURPOSE rows bound later.
     */
    fun setExpanded(expanded: Boolean) {
        isExpandableGroupExpanded = expanded
    }

    /**
     * With add, an index from 0 to size inserts at that point. A larger index inserts before the
     * current last item (or at 0 when empty), so with 5 items and index 9, list lands at position 4. Removal drops
     * every element equal to one in list. Both paths redraw everything.
     */
    fun addOrRemoveItems(list: List<VendorAdapterItem>, add: Boolean, index: Int) {
        if (add) {
            // A negative index also takes this branch and makes addAll throw
            // IndexOutOfBoundsException.
            if (index <= items.size) {
                items.addAll(index, list)
            } else {
                items.addAll((items.size - 1).coerceAtLeast(0), list)
            }
        } else {
            items.removeAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * These are the type values VendorAdapterItem.type must carry for this adapter.
     * VendorListAdapter reuses some of the numbers with other meanings, so 4 is GROUP here but
     * EXPLANATION_LINKS there.
     */
    companion object {
        const val TITLE = 1
        const val PURPOSE = 2
        const val EXPANDABLE_TITLE = 3
        const val GROUP = 4
        const val VENDOR_NAME = 5
        const val SIMPLE_GROUP = 6
        const val EXPLANATION_LINKS = 7
    }
}
