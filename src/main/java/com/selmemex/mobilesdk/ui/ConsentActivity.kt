/*
 * Shows the consent choices from ConsentManager and writes every switch straight into the mutable
 * allowed-id sets that ConsentManager returns. Those sets are the screen's state, and
 * currentConsentData only copies them. One RecyclerView swaps between the purpose list and the
 * page of a single purpose or special feature. The page title or back returns to the list, which
 * then rereads its switches from the sets. Each button passes a completion callback to ConsentSdk,
 * and only that callback fires the event, finishes the screen and answers the caller stored by
 * start.
 */
package com.selmemex.mobilesdk.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.ConsentManager
import com.selmemex.mobilesdk.ConsentSdk
import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.ConsentNotice
import com.selmemex.mobilesdk.model.Description
import com.selmemex.mobilesdk.model.PublisherTransparencyConsent
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.ui.adapter.PrivacyListAdapter
import com.selmemex.mobilesdk.ui.adapter.StackDetailsAdapter
import com.selmemex.mobilesdk.ui.adapter.VendorListAdapter
import com.selmemex.mobilesdk.ui.adapter.item.ConsentListener
import com.selmemex.mobilesdk.ui.adapter.item.ExpandableTitleListener
import com.selmemex.mobilesdk.ui.adapter.item.GroupSwitchListener
import com.selmemex.mobilesdk.ui.adapter.item.PublisherItemListener
import com.selmemex.mobilesdk.ui.adapter.item.PublisherListener
import com.selmemex.mobilesdk.ui.adapter.item.SimpleGroupListener
import com.selmemex.mobilesdk.ui.util.addSelector
import com.selmemex.mobilesdk.ui.util.applyCustomFont
import com.selmemex.mobilesdk.ui.util.safeSetBackgroundColor
import com.selmemex.mobilesdk.ui.util.safeSetTextColor

/**
 * The consent screen. It lists the purposes and special features of the loaded vendor list (a tap
 * opens one with its switches), the stacks and the vendors, and ends with accept all, deny all and
 * save & exit. Every switch edits the consent state held by ConsentManager; the buttons store it
 * through ConsentSdk. [start] opens it.
 */
class ConsentActivity : AppCompatActivity() {

    /**
     * The purpose list and each opened page share this view; openNotice and closeNotice swap its
     * adapter.
     */
    private lateinit var purposeList: RecyclerView
    private lateinit var purposesAdapter: PrivacyListAdapter
    private lateinit var vendorAdapter: VendorListAdapter

    /**
     * These properties read ConsentManager when the activity object is created, before onCreate.
     * ConsentManager's configuration and vendor list must already be loaded when start opens the
     * screen.
     */
    private val localization = ConsentManager.getLangLocalization()
    private val uiConfig = ConsentManager.getUiConfig()
    private val customFont = ConsentManager.getConfiguration()?.uiConfig?.globalUiConfig?.androidCustomFont
    /**
     * Missing font settings give empty names, which applyCustomFont ignores, so the default
     * typeface stays.
     */
    private val regularFont = customFont?.customRegularFontName.orEmpty()
    private val boldFont = customFont?.customBoldFontName.orEmpty()

    /**
     * Position i+1 of purposeItems holds notices[i] because a title row comes first. closeNotice
     * and purposeRowListener rely on this offset.
     */
    private val notices: List<ConsentNotice> = ConsentManager.buildConsentNotices()
    private val purposeItems = mutableListOf<VendorAdapterItem>()
    /**
     * Row order is title, publisher row, vendors sorted by id, then links. vendorSwitchListener
     * indexes this list with the adapter position it receives.
     */
    private val vendorItems = mutableListOf<VendorAdapterItem>()

    /** The purpose or special feature whose page is open, with its vendor rows and their state. */
    private var openNotice: ConsentNotice? = null
    private var detailAdapter: PrivacyListAdapter? = null
    /**
     * Each openNotice rebuilds this list. It is kept apart from the page's items so the vendor
     * rows can be inserted and removed as a block.
     */
    private var noticeVendorItems: List<VendorAdapterItem> = emptyList()
    /**
     * Starts false because each new page adapter holds only its two header rows.
     */
    private var noticeVendorsShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lr_privacy_manager_consent_activity)
        findViewById<View>(R.id.pmConsentRoot).safeSetBackgroundColor(uiConfig?.backgroundColor)

        findViewById<TextView>(R.id.pmConsentTitleTv).apply {
            text = localization?.title
            safeSetTextColor(uiConfig?.tabTitleFontColor)
            applyCustomFont(boldFont)
        }

        purposeItems.addAll(buildPurposeItems())
        // List mode uses layout style 0, with both switches hidden, off and unlocked; each row
        // carries its own state in purposeItems.
        purposesAdapter = privacyAdapter(purposeItems, 0, false, false, false, false, false, false)
        purposeList = list(R.id.pmPurposeList, purposesAdapter)
        list(R.id.pmStackList, StackDetailsAdapter(this, buildStackCategories(), uiConfig?.paragraphFontColor, uiConfig?.paragraphFontColor, regularFont, boldFont))
        vendorItems.addAll(buildVendorItems())
        // A missing UiConfig is replaced by a default instance because this adapter takes a
        // non-null one.
        vendorAdapter = VendorListAdapter(this, vendorItems, publisherItemListener, vendorSwitchListener, regularFont, uiConfig ?: UiConfig())
        list(R.id.pmVendorList, vendorAdapter)

        button(R.id.pmAcceptAllBtn, localization?.acceptAll) {
            // Accept all passes no ConsentData, while save & exit passes a copy of the current
            // choices.
            decide(LREvent.ACCEPT_ALL_BUTTON_CLICKED) { ConsentSdk.instance.giveConsent(it, null) }
        }
        button(R.id.pmDenyAllBtn, localization?.denyAll) {
            decide(LREvent.DENY_ALL_BUTTON_CLICKED) { ConsentSdk.instance.revokeAllConsent(it) }
        }
        button(R.id.pmSaveExitBtn, localization?.saveAndExit) {
            decide(LREvent.SAVE_AND_EXIT_BUTTON_CLICKED) { ConsentSdk.instance.giveConsent(it, currentConsentData()) }
        }
    }

    override fun onBackPressed() {
        // With a page open, back returns to the purpose list and the screen stays open.
        if (openNotice != null) {
            closeNotice()
        } else {
            // Leaving without a choice stores nothing.
            answer(false, Error("The consent screen was closed without a choice"))
            super.onBackPressed()
        }
    }

    private fun list(id: Int, adapter: RecyclerView.Adapter<*>): RecyclerView =
        findViewById<RecyclerView>(id).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }

    private fun button(id: Int, label: String?, onClick: () -> Unit) {
        findViewById<Button>(id).apply {
            text = label
            addSelector(uiConfig?.accentFontColor)
            applyCustomFont(boldFont)
            setOnClickListener { onClick() }
        }
    }

    /**
     * The boolean pairs set the consent and legitimate-interest switches of the page this adapter
     * serves: whether each is shown, starts on and is locked.
     */
    private fun privacyAdapter(
        items: MutableList<VendorAdapterItem>,
        layoutStyle: Int,
        consentVisible: Boolean,
        legIntVisible: Boolean,
        consentOn: Boolean,
        legIntOn: Boolean,
        consentLocked: Boolean,
        legIntLocked: Boolean
    ) = PrivacyListAdapter(
        0, layoutStyle, uiConfig?.tabTitleFontColor, uiConfig?.paragraphFontColor, uiConfig?.accentFontColor,
        regularFont, this, localization, uiConfig, items, consentListener, expandListener, purposeRowListener,
        noticeVendorListener, regularFont, boldFont, consentVisible, legIntVisible, consentOn, legIntOn,
        consentLocked, legIntLocked
    )

    /**
     * Example: with notices A and B the rows are title, A at 1, B at 2 and links at 3. A row is on
     * if its id is in the set that matches its notice type. Ids above
     * ConsentSdk.CUSTOM_PURPOSE_OFFSET are marked custom.
     */
    private fun buildPurposeItems(): List<VendorAdapterItem> =
        listOf(VendorAdapterItem(type = PrivacyListAdapter.TITLE, title = localization?.purposesTitle)) +
            notices.map { notice ->
                VendorAdapterItem(
                    type = PrivacyListAdapter.SIMPLE_GROUP, id = notice.id, name = notice.title,
                    isTurned = allowedSet(notice).contains(notice.id), isCustom = notice.id > ConsentSdk.CUSTOM_PURPOSE_OFFSET
                )
            } +
            VendorAdapterItem(type = PrivacyListAdapter.EXPLANATION_LINKS)

    /** Each stack, followed by its purposes and special features, then those of no stack. */
    private fun buildStackCategories(): List<Category> {
        val locale = ConsentManager.getCurrentLocale()
        val categories = mutableListOf<Category>()
        // With no vendor list, no stack rows are added and only the categories of no stack follow.
        ConsentManager.getVendorList()?.stacksList?.forEach { stack ->
            val translated = stack.getTranslated(locale)
            // This is the stack's header row: its translated name and description, flagged as a
            // stack and not a purpose.
            categories.add(
                Category(
                    translated.name.orEmpty(), 0, mutableListOf(Description(translated.description, "")),
                    isPurpose = false, allowedByVendor = false, isConsentable = true, isStack = true
                )
            )
            categories.addAll(ConsentManager.getStackCategories(stack))
        }
        categories.addAll(ConsentManager.getCategories())
        return categories
    }

    private fun buildVendorItems(): List<VendorAdapterItem> {
        // A missing vendor list gives an empty list, which leaves only the title, publisher and
        // links rows.
        val vendors = ConsentManager.getVendorList()?.vendorsList.orEmpty().sortedBy { it.id }
        // The publisher row at position 1 is marked custom when the publisher configuration is
        // enabled, and it shows the given publisher consent.
        return listOf(
            VendorAdapterItem(type = VendorListAdapter.TITLE),
            VendorAdapterItem(
                type = VendorListAdapter.VENDOR,
                isCustom = ConsentManager.getPublisherConfiguration()?.enabled == true,
                isTurned = ConsentManager.getGivenConsent()
            )
        ) + vendors.map { vendor ->
            VendorAdapterItem(
                type = VendorListAdapter.SWITCH_GROUP_VENDORS, id = vendor.id, name = vendor.name,
                isTurned = ConsentManager.getVendorsAllowed().contains(vendor.id), isCustom = vendor.isCustom,
                claimsConsent = ConsentManager.vendorHasPurposes(vendor)
            )
        } + VendorAdapterItem(type = VendorListAdapter.EXPLANATION_LINKS)
    }

    /**
     * Example: a notice of type 100 reads and edits the special features set, and any other type,
     * such as 96, uses the purposes set. The switch handlers change the returned set in place.
     */
    private fun allowedSet(notice: ConsentNotice): MutableSet<Int> =
        if (notice.type == SPECIAL_FEATURE) ConsentManager.getSpecialFeaturesAllowed() else ConsentManager.getPurposesAllowed()

    /** Opens the page of one purpose or special feature: its texts, switches and vendors. */
    private fun openNotice(notice: ConsentNotice) {
        val locale = ConsentManager.getCurrentLocale()
        val vendorList = ConsentManager.getVendorList()
        val isPurpose = notice.type != SPECIAL_FEATURE
        // Purpose ids and special feature ids are looked up in separate lists, so the notice type
        // picks the list. With no match, the page falls back to the notice title and shows no
        // description.
        val texts = if (isPurpose) {
            vendorList?.purposesList?.firstOrNull { it.id == notice.id }?.getTranslated(locale)
                ?.let { Triple(it.name, it.description, it.descriptionLegal) }
        } else {
            vendorList?.specialFeaturesList?.firstOrNull { it.id == notice.id }?.getTranslated(locale)
                ?.let { Triple(it.name, it.description, it.descriptionLegal) }
        }
        // The legitimate-interest switch shows only for purposes listed in getLegIntPurposes. A
        // locked purpose locks both switches.
        val hasLegInt = isPurpose && ConsentManager.getLegIntPurposes().contains(notice.id)
        val locked = isPurpose && ConsentManager.isPurposeLocked(notice.id)
        // Example: a vendor with purposes 1 and 3 and legitimate-interest purpose 2 appears on the
        // pages of purposes 1, 2 and 3. It appears on a special feature page only if that feature
        // is in its special features.
        noticeVendorItems = vendorList?.vendorsList.orEmpty().filter { vendor ->
            val ids = if (isPurpose) vendor.purposes.orEmpty() + vendor.legIntPurposes.orEmpty() else vendor.specialFeatures.orEmpty()
            ids.contains(notice.id)
        }.sortedBy { it.id }.map { vendor ->
            VendorAdapterItem(
                type = PrivacyListAdapter.GROUP, id = vendor.id, name = vendor.name,
                isTurned = ConsentManager.getVendorsAllowed().contains(vendor.id)
            )
        }
        noticeVendorsShown = false
        openNotice = notice
        // The expandable title's id is its own position, which it reports when tapped.
        val items = mutableListOf(
            VendorAdapterItem(type = PrivacyListAdapter.PURPOSE, id = notice.id, name = texts?.first ?: notice.title, description = texts?.second, legalText = texts?.third),
            VendorAdapterItem(type = PrivacyListAdapter.EXPANDABLE_TITLE, id = 1, name = localization?.vendorsTitle)
        )
        // The layout style is the notice type, so the adapter draws a purpose page or a special
        // feature page. Both switches start from the current sets.
        detailAdapter = privacyAdapter(
            items, notice.type, true, hasLegInt, allowedSet(notice).contains(notice.id),
            ConsentManager.getPurposesLegIntAllowed().contains(notice.id), locked, locked
        )
        // The list adapter stays in purposesAdapter, and closeNotice restores it.
        purposeList.adapter = detailAdapter
    }

    private fun closeNotice() {
        openNotice = null
        detailAdapter = null
        // Page switches edited the sets, not purposeItems, so each purpose row is reread here; the
        // title and links rows are skipped by type. Example: the row at index 3 maps to
        // notices[2].
        purposeItems.forEachIndexed { index, item ->
            if (item.type == PrivacyListAdapter.SIMPLE_GROUP) item.isTurned = allowedSet(notices[index - 1]).contains(item.id)
        }
        purposeList.adapter = purposesAdapter
        purposesAdapter.notifyDataSetChanged()
    }

    /** Gives or takes a vendor's consent and shows it in every row of that vendor. */
    private fun setVendorConsent(vendorId: Int, allowed: Boolean) {
        // Adding an id already present, or removing one that is absent, leaves the set unchanged.
        if (allowed) ConsentManager.getVendorsAllowed().add(vendorId) else ConsentManager.getVendorsAllowed().remove(vendorId)
        (vendorItems + noticeVendorItems).filter { it.id == vendorId }.forEach { it.isTurned = allowed }
        // A vendor can have a row in both lists, so both adapters are refreshed; detailAdapter is
        // null when no page is open.
        vendorAdapter.notifyDataSetChanged()
        detailAdapter?.notifyDataSetChanged()
    }

    private fun setPublisherConsent(given: Boolean) {
        ConsentManager.setGivenConsent(given)
        // Only the publisher row has type VENDOR.
        vendorItems.filter { it.type == VendorListAdapter.VENDOR }.forEach { it.isTurned = given }
        vendorAdapter.notifyDataSetChanged()
    }

    /** The choices on screen, as save & exit stores them. */
    private fun currentConsentData() = ConsentData(
        PublisherTransparencyConsent(ConsentManager.getGivenConsent(), ConsentManager.getGivenLegIntConsent()),
        ConsentManager.getSpecialFeaturesAllowed().toMutableSet(),
        ConsentManager.getPurposesAllowed().toMutableSet(),
        ConsentManager.getPurposesLegIntAllowed().toMutableSet(),
        ConsentManager.getVendorsAllowed().toMutableSet(),
        ConsentManager.getVendorLegIntAllowed().toMutableSet()
    )

    /** Stores the choice, then fires its event, closes the screen and answers the caller. */
    private fun decide(event: LREvent, store: (LRCompletionHandlerCallback) -> Unit) {
        // The event, finish and answer run only once ConsentSdk calls back. They run whatever
        // completionStatus is, so a failed store still closes the screen.
        store(object : LRCompletionHandlerCallback {
            override fun invoke(completionStatus: Boolean, error: Error?) {
                ConsentSdk.instance.dispatchEvent(event)
                // finish goes through runOnUiThread so it runs on the UI thread, whichever thread
                // the callback arrives on. answer runs on the callback's thread.
                runOnUiThread { finish() }
                answer(completionStatus, error)
            }
        })
    }

    private val consentListener = object : ConsentListener {
        override fun onTitleClick() = closeNotice()

        override fun onConsentChanged(isChecked: Boolean) {
            // Switch changes made while no page is open are ignored.
            val notice = openNotice ?: return
            if (isChecked) allowedSet(notice).add(notice.id) else allowedSet(notice).remove(notice.id)
            // The page's flag follows the switch, so a rebind shows the same state.
            detailAdapter?.setExpanded(isChecked)
        }

        override fun onLegIntChanged(isChecked: Boolean) {
            val notice = openNotice ?: return
            if (isChecked) ConsentManager.getPurposesLegIntAllowed().add(notice.id) else ConsentManager.getPurposesLegIntAllowed().remove(notice.id)
            detailAdapter?.setAllowAll(isChecked)
        }
    }

    private val expandListener = object : ExpandableTitleListener {
        override fun onExpandClick(position: Int) {
            // Each tap flips between shown and hidden. The vendor rows go in right below the title
            // at position + 1, which is 2 on every page.
            noticeVendorsShown = !noticeVendorsShown
            detailAdapter?.addOrRemoveItems(noticeVendorItems, noticeVendorsShown, position + 1)
        }
    }

    private val purposeRowListener = object : SimpleGroupListener {
        // vendorIndex is the row's adapter position, so subtracting the title row gives the
        // notice. Example: position 1 opens notices[0].
        override fun onVendorClick(vendorId: Int, vendorIndex: Int) = openNotice(notices[vendorIndex - 1])
    }

    private val noticeVendorListener = object : PublisherListener {
        // The new state is the opposite of the shared allowed set, not of the row, so the page and
        // the vendor list stay in step.
        override fun onVendorClicked(vendorId: Int, groupPosition: Int) =
            setVendorConsent(vendorId, !ConsentManager.getVendorsAllowed().contains(vendorId))
    }

    private val vendorSwitchListener = object : GroupSwitchListener {
        // A tap on the row toggles the vendor just as a tap on its switch does.
        override fun onVendorClick(vendorId: Int, vendorIndex: Int) = onSwitchClick(vendorIndex)

        override fun onSwitchClick(vendorIndex: Int) {
            val item = vendorItems[vendorIndex]
            // Rows that claim no consent, or rows without an id, are not toggled. The new state is
            // the opposite of the row's isTurned, where null counts as off.
            if (item.claimsConsent == true) setVendorConsent(item.id ?: return, item.isTurned != true)
        }
    }

    private val publisherItemListener = object : PublisherItemListener {
        override fun onAllConsentChanged(isAllConsented: Boolean) {
            // Only vendors for which vendorHasPurposes is true are set, and these are the rows
            // whose switch is shown. With no vendor list, only the publisher can change.
            ConsentManager.getVendorList()?.vendorsList?.filter { ConsentManager.vendorHasPurposes(it) }
                ?.forEach { setVendorConsent(it.id, isAllConsented) }
            // The publisher consent follows only when the publisher configuration is enabled.
            if (ConsentManager.getPublisherConfiguration()?.enabled == true) setPublisherConsent(isAllConsented)
        }

        // Flips the stored publisher consent, not the row's shown state.
        override fun onSwitchClicked() = setPublisherConsent(!ConsentManager.getGivenConsent())

        override fun onPublisherClicked(position: Int) = onSwitchClicked()
    }

    companion object {
        /** ConsentNotice type of special features; purposes are 96. */
        private const val SPECIAL_FEATURE = 100

        /**
         * The callback is kept in the companion, so it is still there when the activity is created
         * after start; each start overwrites it with the latest caller.
         */
        private var callback: LRCompletionHandlerCallback? = null

        /** Answers the caller of [start] once. */
        private fun answer(completionStatus: Boolean, error: Error?) {
            val pending = callback
            // The callback is cleared before it is invoked, so each stored callback runs at most
            // once, even if answer is reached again from inside it.
            callback = null
            pending?.invoke(completionStatus, error)
        }

        /**
         * Opens the consent screen; [callback] is answered when the user accepts, denies or saves
         * (or leaves without a choice).
         */
        fun start(context: Context, callback: LRCompletionHandlerCallback) {
            this.callback = callback
            val intent = Intent(context, ConsentActivity::class.java)
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
