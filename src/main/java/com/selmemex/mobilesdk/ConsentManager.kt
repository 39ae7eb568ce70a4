/*
 * Keeps the consent state for the whole process in one object: the vendor list, publisher
 * configuration, UI and language settings, any stored consent, and the allowed-ID sets derived
 * from them. The vendor list and publisher configuration are set first. Then loadConsent either
 * seeds the legitimate-interest sets from the vendor list or copies every set from stored consent,
 * and gathers the distinct vendor purposes. updatePublisherState reads the consentData that
 * loadConsent left behind, so it belongs after it. The category, notice and "all consented"
 * methods only read this state and turn it into UI models or yes/no answers.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.ConsentNotice
import com.selmemex.mobilesdk.model.Description
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.Stack
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration
import com.selmemex.mobilesdk.model.configuration.UiConfig

/**
 * Fields live as long as the process, so a value stored through any setter is seen by every later
 * reader.
 */
internal object ConsentManager {

    private var uiConfig: UiConfig? = null
    private var langLocalization: LangLocalization? = null
    private var configuration: Configuration? = null
    private var vendorList: VendorList? = null
    private var consentData: ConsentData? = null
    private var publisherConfiguration: PublisherConfiguration? = null

    private var givenConsent: Boolean = false
    /**
     * Starts as true, but loadFromConsentData turns it to false when stored consent has no
     * publisher transparency entry.
     */
    private var givenLegIntConsent: Boolean = true

    /**
     * collectVendorPurposes appends to these lists and then replaces them with new deduplicated
     * lists, so a reference obtained earlier through a getter stops tracking them.
     */
    private var purposes: MutableList<Int> = mutableListOf()
    private var legIntPurposes: MutableList<Int> = mutableListOf()

    /**
     * The getters return these sets themselves, and loadFromConsentData swaps them out by
     * reference, so callers that mutate a returned set are changing the state held here.
     */
    private var specialFeaturesAllowed = mutableSetOf<Int>()
    private var purposesAllowed = mutableSetOf<Int>()
    private var purposesLegIntAllowed = mutableSetOf<Int>()
    private var vendorsAllowed = mutableSetOf<Int>()
    private var vendorLegIntAllowed = mutableSetOf<Int>()

    /**
     * Used only when there is no stored consent. Any vendor with at least one legitimate-interest
     * purpose is marked as allowed, and each such purpose ID, converted with toInt, is added to
     * the allowed leg-int purposes.
     */
    private fun collectFromVendorList() {
        vendorList?.vendorsList?.forEach { vendor ->
            if ((vendor.legIntPurposes?.size ?: 0) > 0) {
                if (!vendorLegIntAllowed.contains(vendor.id)) vendorLegIntAllowed.add(vendor.id)
            }
            vendor.legIntPurposes?.forEach { purposeLegInt ->
                if (!purposesLegIntAllowed.contains(purposeLegInt.toInt())) purposesLegIntAllowed.add(purposeLegInt.toInt())
            }
        }
    }

    /**
     * Collects every vendor's purposes in first-seen order, without duplicates; for example,
     * vendors declaring [1,2] and [2,3] give [1,2,3].
     */
    private fun collectVendorPurposes() {
        vendorList?.vendorsList?.forEach { vendor ->
            purposes.addAll(vendor.purposes ?: emptyList())
            legIntPurposes.addAll(vendor.legIntPurposes ?: emptyList())
        }
        purposes = purposes.distinct().toMutableList()
        legIntPurposes = legIntPurposes.distinct().toMutableList()
    }

    /**
     * If publisher transparency is missing, both flags become false; a missing set becomes a new
     * empty set, not the previous contents.
     */
    private fun loadFromConsentData() {
        givenConsent = consentData?.publisherTransparencyConsent?.givenConsent ?: false
        givenLegIntConsent = consentData?.publisherTransparencyConsent?.givenLegIntConsent ?: false

        specialFeaturesAllowed = consentData?.specialFeaturesAllowed ?: mutableSetOf()
        purposesAllowed = consentData?.purposesAllowed ?: mutableSetOf()
        purposesLegIntAllowed = consentData?.purposesLegIntAllowed ?: mutableSetOf()
        vendorsAllowed = consentData?.vendorsAllowed ?: mutableSetOf()
        vendorLegIntAllowed = consentData?.vendorLegIntAllowed ?: mutableSetOf()
    }

    internal fun setUiConfig(uiConfig: UiConfig?) {
        this.uiConfig = uiConfig
    }

    internal fun setGivenLegIntConsent(givenLegIntConsent: Boolean) {
        this.givenLegIntConsent = givenLegIntConsent
    }

    /**
     * A purpose is enabled only when the publisher lists it and does not lock it; with purposes
     * [2,3] and locked [3], purpose 2 is true, 3 is false, and 4 is false.
     */
    internal fun isPurposeEnabled(purposeId: Int): Boolean {
        return !isPurposeLocked(purposeId) && (publisherConfiguration?.purposes?.contains(purposeId) ?: false)
    }

    internal fun isPurposeLocked(purposeId: Int): Boolean {
        return publisherConfiguration?.lockedPurposes?.contains(purposeId) ?: false
    }

    /**
     * A null configuration or a null list counts as having none.
     */
    internal fun hasPurposes(): Boolean {
        return publisherConfiguration?.purposes?.isNotEmpty() ?: false
    }

    internal fun hasLegIntPurposes(): Boolean {
        return publisherConfiguration?.legIntPurposes?.isNotEmpty() ?: false
    }

    internal fun getPurposes(): List<Int> = purposes

    internal fun getLegIntPurposes(): List<Int> = legIntPurposes

    internal fun getConfiguration(): Configuration? = configuration

    internal fun getConsentData(): ConsentData? = consentData

    internal fun getLangLocalization(): LangLocalization? = langLocalization

    internal fun getPublisherConfiguration(): PublisherConfiguration? = publisherConfiguration

    internal fun getGivenLegIntConsent(): Boolean = givenLegIntConsent

    internal fun getGivenConsent(): Boolean = givenConsent

    internal fun getPurposesAllowed(): MutableSet<Int> = purposesAllowed

    internal fun getPurposesLegIntAllowed(): MutableSet<Int> = purposesLegIntAllowed

    internal fun getSpecialFeaturesAllowed(): MutableSet<Int> = specialFeaturesAllowed

    internal fun getUiConfig(): UiConfig? = uiConfig

    internal fun getVendorLegIntAllowed(): MutableSet<Int> = vendorLegIntAllowed

    internal fun getVendorList(): VendorList? = vendorList

    internal fun getVendorsAllowed(): MutableSet<Int> = vendorsAllowed

    /**
     * Delegates to LRPrivacyManager, so the locale is read again on every call and not cached.
     */
    internal fun getCurrentLocale(): String = LRPrivacyManager.currentLocale()

    /**
     * Returns early when stored consent was loaded, so saved choices are left alone. Otherwise it
     * adds the publisher's leg-int purposes to the allowed set, and with non-empty locked purposes
     * it forces givenConsent or givenLegIntConsent to true when the matching publisher list is
     * non-empty.
     */
    internal fun updatePublisherState() {
        if (consentData != null) return

        publisherConfiguration?.legIntPurposes?.forEach {
            if (!purposesLegIntAllowed.contains(it)) {
                purposesLegIntAllowed.add(it)
            }
        }

        if (publisherConfiguration?.lockedPurposes?.isNotEmpty() == true && publisherConfiguration?.purposes?.isNotEmpty() == true) {
            givenConsent = true
        }

        if (publisherConfiguration?.lockedPurposes?.isNotEmpty() == true && publisherConfiguration?.legIntPurposes?.isNotEmpty() == true) {
            givenLegIntConsent = true
        }
    }

    /**
     * Replaces consentData on every call and picks one of two sources for the allowed sets before
     * collecting vendor purposes from the vendor list.
     */
    internal fun loadConsent() {
        consentData = LRPrivacyManager.getConsentData()

        if (consentData == null) {
            collectFromVendorList()
        } else {
            loadFromConsentData()
        }
        collectVendorPurposes()
    }

    internal fun setLangLocalization(langLocalization: LangLocalization?) {
        this.langLocalization = langLocalization
    }

    internal fun vendorHasLegIntPurposes(vendor: Vendor): Boolean = vendor.legIntPurposes?.isNotEmpty() ?: false

    /**
     * Purposes come first and special features second, and displayOrder restarts at 0 for
     * features, so order is counted within each kind. Unlike the category builders, this applies
     * no visibility filter, so purpose 1 and custom purposes are included.
     */
    internal fun buildConsentNotices(): MutableList<ConsentNotice> {
        val categories = mutableListOf<ConsentNotice>()
        val locale = getCurrentLocale()
        var displayOrder = 0

        vendorList?.purposesList?.forEach {
            if (hasPurpose(it.id)) {
                categories.add(
                    ConsentNotice(
                        it.getTranslated(locale).name,
                        Purpose.Icons.getIconById(it.id),
                        it.id,
                        96,
                        displayOrder++
                    )
                )
            }
        }

        displayOrder = 0
        vendorList?.specialFeaturesList?.forEach {
            if (hasSpecialFeature(it.id)) {
                categories.add(
                    ConsentNotice(
                        it.getTranslated(locale).name,
                        SpecialFeature.Icons.getIconById(it.id),
                        it.id,
                        100,
                        displayOrder++
                    )
                )
            }
        }
        return categories
    }

    /**
     * Takes purposes and special features that belong to no stack. The union drops duplicates by
     * Category equality and keeps the purpose entries ahead of the feature entries.
     */
    internal fun getCategories(): MutableList<Category> {
        val locale = getCurrentLocale()
        return (
            buildUnstackedPurposeCategories(locale) union
                buildUnstackedSpecialFeatureCategories(locale)
            ).toMutableList()
    }

    internal fun setConfiguration(configuration: Configuration?) {
        this.configuration = configuration
    }

    /**
     * False when the vendor list or its feature list is null.
     */
    internal fun hasSpecialFeature(featureId: Int): Boolean {
        return vendorList?.specialFeaturesList?.any { specialFeature -> specialFeature.id == featureId } ?: false
    }

    /**
     * Returns the stack's special features in vendor-list order; IDs in the stack that the vendor
     * list lacks are skipped.
     */
    private fun buildSpecialFeatureCategories(stack: Stack, locale: String): MutableList<Category> {
        val categories = mutableListOf<Category>()
        vendorList?.specialFeaturesList?.filter { stack.specialFeatures?.contains(it.id) ?: false }?.forEach {
            if (hasSpecialFeature(it.id)) {
                categories.add(
                    Category(
                        it.getTranslated(locale).name ?: "",
                        0,
                        mutableListOf(
                            Description(it.getTranslated(getCurrentLocale()).description, ""),
                        ),
                        isPurpose = false,
                        allowedByVendor = false,
                        isConsentable = true
                    )
                )
            }
        }
        return categories
    }

    /**
     * Gathers every feature ID that appears in any stack and keeps only features outside that
     * list; with stacks [1] and [2] and features 1, 2, 3, only feature 3 becomes a category.
     */
    private fun buildUnstackedSpecialFeatureCategories(locale: String): MutableList<Category> {
        val categories = mutableListOf<Category>()

        var stackedSpecialFeatures = mutableListOf<Int>()
        vendorList?.stacksList?.forEach { stack -> stackedSpecialFeatures.addAll(stack.specialFeatures ?: mutableListOf()) }
        vendorList?.specialFeaturesList?.filter { specialFeature -> !stackedSpecialFeatures.contains(specialFeature.id) }?.forEach {
            if (hasSpecialFeature(it.id)) {
                categories.add(
                    Category(
                        it.getTranslated(locale).name ?: "",
                        0,
                        mutableListOf(
                            Description(it.getTranslated(getCurrentLocale()).description, "")
                        ),
                        isPurpose = false,
                        allowedByVendor = false,
                        isConsentable = true
                    )
                )
            }
        }
        return categories
    }

    internal fun setVendorList(vendorList: VendorList?) {
        this.vendorList = vendorList
    }

    internal fun setPublisherConfiguration(publisherConfiguration: PublisherConfiguration?) {
        this.publisherConfiguration = publisherConfiguration
    }

    internal fun setGivenConsent(givenConsent: Boolean) {
        this.givenConsent = givenConsent
    }

    internal fun vendorHasPurposes(vendor: Vendor): Boolean = vendor.purposes?.isNotEmpty() ?: false

    internal fun hasPurpose(purposeId: Int): Boolean {
        return vendorList?.purposesList?.any { it.id == purposeId } ?: false
    }

    /**
     * Builds the categories for one stack: its visible purposes followed by its special features,
     * with duplicates removed by the union.
     */
    internal fun getStackCategories(stack: Stack): MutableList<Category> {
        val locale = getCurrentLocale()
        return (buildPurposeCategories(stack, locale) union buildSpecialFeatureCategories(stack, locale)).toMutableList()
    }

    /**
     * Same stack filter as for special features, plus isPurposeVisible, so purpose 1 and hidden
     * custom purposes never show inside a stack.
     */
    private fun buildPurposeCategories(stack: Stack, locale: String): MutableList<Category> {
        val categories = mutableListOf<Category>()
        vendorList?.purposesList?.filter { stack.purposes?.contains(it.id) ?: false }?.forEach {
            if (hasPurpose(it.id) && isPurposeVisible(it)) {
                categories.add(
                    Category(
                        it.getTranslated(locale).name ?: "",
                        0,
                        mutableListOf(
                            Description(it.getTranslated(getCurrentLocale()).description, ""),
                        ),
                        isPurpose = false,
                        allowedByVendor = false,
                        isConsentable = true
                    )
                )
            }
        }
        return categories
    }

    /**
     * Like the unstacked feature builder, but it also applies isPurposeVisible to each remaining
     * purpose.
     */
    private fun buildUnstackedPurposeCategories(locale: String): MutableList<Category> {
        val categories = mutableListOf<Category>()

        var stackedPurposes = mutableListOf<Int>()
        vendorList?.stacksList?.forEach { stack -> stackedPurposes.addAll(stack.purposes ?: mutableListOf()) }
        vendorList?.purposesList?.filter { purpose -> !stackedPurposes.contains(purpose.id) }?.forEach {
            if (hasPurpose(it.id) && isPurposeVisible(it)) {
                categories.add(
                    Category(
                        it.getTranslated(locale).name ?: "",
                        0,
                        mutableListOf(
                            Description(it.getTranslated(getCurrentLocale()).description, ""),
                        ),
                        isPurpose = false,
                        allowedByVendor = false,
                        isConsentable = true
                    )
                )
            }
        }
        return categories
    }

    /**
     * Only vendors that declare purposes are counted. For example, vendor IDs {1,2,5} with
     * vendorsAllowed {1,2} give 2 consented out of 3, so the result is false. When the publisher
     * is enabled, givenConsent must also be true. With a null vendor list the consented count is
     * null and never equals 0, so the result is false.
     */
    internal fun areAllVendorsConsented(): Boolean {
        val allConsentedVendors = vendorList?.vendorsList?.filter { vendorHasPurposes(it) }?.map { it.id }?.toSet()
            ?.intersect(vendorsAllowed)
        val totalVendors = vendorList?.vendorsList?.count { vendorHasPurposes(it) } ?: 0
        val consentedVendors = allConsentedVendors?.count()
        return (consentedVendors == totalVendors) && (if (publisherConfiguration?.enabled == true) givenConsent else true)
    }

    /**
     * With a null configuration or a null disclosure, the comparison with false fails and custom
     * purposes are hidden.
     */
    private fun isPurposeVisible(purpose: Purpose): Boolean {
        return when {
            // Purpose 1 is never listed as a category
            purpose.id == 1 -> {
                false
            }

            purpose.isCustom -> {
                configuration?.disclosure?.hideCustomPurposes == false
            }

            else -> true
        }
    }

    /**
     * True when every collected vendor purpose is in purposesAllowed and every special feature ID
     * is in specialFeaturesAllowed. With a null vendor list both feature sizes are null and
     * compare equal, so only the purpose check decides, and an empty purposes list passes that
     * check.
     */
    internal fun areAllConsentsGiven(): Boolean {
        val allPurposes = purposes.intersect(purposesAllowed)
        val allSpecialFeatures = vendorList?.specialFeaturesList?.map { it.id }?.toSet()?.intersect(specialFeaturesAllowed)

        if (allPurposes.size == purposes.size && allSpecialFeatures?.size == vendorList?.specialFeaturesList?.size) return true
        return false
    }

    /**
     * Requires the publisher configuration to be enabled; a null purposeId matches no ID in the
     * list, so the result is false.
     */
    internal fun isPublisherPurpose(purposeId: Int?): Boolean {
        return publisherConfiguration?.purposes?.any { id -> id == purposeId } == true &&
                publisherConfiguration?.enabled == true
    }

    /**
     * Same rule as isPublisherPurpose, applied to the publisher's leg-int purposes.
     */
    internal fun isPublisherLegIntPurpose(purposeId: Int?): Boolean {
        return publisherConfiguration?.legIntPurposes?.any { id -> id == purposeId } == true &&
                publisherConfiguration?.enabled == true
    }
}
