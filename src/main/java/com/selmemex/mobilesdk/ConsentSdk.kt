package com.selmemex.mobilesdk

import android.content.Context
import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.consent.ConsentPreferences
import com.selmemex.mobilesdk.consent.VendorListLoader
import com.selmemex.mobilesdk.database.PrivacyDataRepository
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.events.LRPrivacyManagerCallback
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.lrcallbacks.LRConfigurationCallback
import com.selmemex.mobilesdk.lrcallbacks.LRGlobalVendorListCallback
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.ConsentRatesEvent
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.PublisherTransparencyConsent
import com.selmemex.mobilesdk.model.Translation
import com.selmemex.mobilesdk.model.VendorConsent
import com.selmemex.mobilesdk.model.VendorData
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration
import com.selmemex.mobilesdk.model.tcfcommands.EventStatusListenerCommandHandler
import com.selmemex.mobilesdk.network.RetrofitClient
import com.selmemex.mobilesdk.network.ServerAddresses
import com.selmemex.mobilesdk.network.ServerFetcher
import com.selmemex.mobilesdk.tcstring.builder.TcStringBuilder
import com.selmemex.mobilesdk.tcstring.builder.TcStringCodec
import com.selmemex.mobilesdk.tcstring.publishertc.PublisherTCEntry
import com.selmemex.mobilesdk.translation.TranslationRepository
import com.selmemex.mobilesdk.ui.ConsentActivity
import com.selmemex.mobilesdk.upload.ConsentRatesEventFactory
import com.selmemex.mobilesdk.upload.ConsentUploader
import com.selmemex.mobilesdk.upload.LogUploader
import com.selmemex.mobilesdk.util.Instant
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The SDK's single core object: LRPrivacyManager and __tcfapi forward to [instance], which holds
 * the stores, the loaded configuration and vendor list, and the registered callbacks.
 */
class ConsentSdk private constructor() {

    companion object {
        val instance: ConsentSdk by lazy { ConsentSdk() }

        /** The application context given to initialize; null before it. */
        var context: Context? = null

        /** Custom purposes are stored with this offset on top of their TC string id. */
        internal const val CUSTOM_PURPOSE_OFFSET = 24

        /** Custom vendors are stored with this offset on top of their TC string id. */
        internal const val CUSTOM_VENDOR_OFFSET = 10000

        /** ATP vendors are stored with this offset on top of their ATP id. */
        internal const val ATP_VENDOR_OFFSET = 20000
    }

    private var config: LRPrivacyManagerConfig? = null
    private var privacyManagerCallback: LRPrivacyManagerCallback? = null
    private var consentUpdateCallback: LRConsentStringUpdateCallback? = null
    private var languageCode: String? = null
    private var loaded = false
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    internal var preferences: ConsentPreferences? = null
    internal var repository: PrivacyDataRepository? = null

    fun getContext(): Context? = context

    /** True once initialize has loaded configuration and vendor list and answered its callback. */
    fun isLoaded(): Boolean = loaded

    /** Keeps the app id and the fallback configuration that initialize starts from. */
    fun configure(lrConfiguration: LRPrivacyManagerConfig) {
        config = lrConfiguration
    }

    /**
     * Sets up the stores, then runs the silent update (configuration, vendor list, translations,
     * logs) and answers [callback]; TC_LOADED follows, and the consent screen when it is due.
     */
    fun initialize(context: Context, callback: LRCompletionHandlerCallback) {
        val lrConfig = config
        if (lrConfig == null) {
            callback.invoke(false, Error("LRPrivacyManager is not configured: call configure first."))
            return
        }
        val appContext = context.applicationContext ?: context
        ConsentSdk.context = appContext
        val prefs = ConsentPreferences(PreferenceManager.getDefaultSharedPreferences(appContext))
        preferences = prefs
        repository = PrivacyDataRepository(appContext)
        if (prefs.auditId.isNullOrEmpty()) UuidStore().generateConsentId(appContext)
        setUpNetwork(appContext)
        scope.launch {
            SilentUpdateRunner.run(this)
            // Without a loaded vendor list the deferred update did not run.
            if (ConsentManager.getVendorList() == null) refreshConsentState()
            applyTranslations()
            loaded = true
            callback.invoke(true, null)
            dispatchEvent(LREvent.TC_LOADED)
            if (ConsentDisplayPolicy.shouldDisplay(currentConfiguration(), prefs)) {
                presentUi(object : LRCompletionHandlerCallback {
                    override fun invoke(completionStatus: Boolean, error: Error?) {
                        error?.let { privacyManagerCallback?.didReceiveError(it) }
                    }
                })
            }
        }
    }

    /** Opens the consent screen; [callback] is answered when the user decides. */
    fun presentUi(callback: LRCompletionHandlerCallback) {
        val appContext = context
        if (appContext == null || ConsentManager.getVendorList() == null) {
            callback.invoke(false, Error("LRPrivacyManager is not initialized."))
            return
        }
        ConsentActivity.start(appContext, callback)
    }

    /** Stores [consentData]; null accepts everything. */
    fun giveConsent(callback: LRCompletionHandlerCallback, consentData: ConsentData?) {
        if (consentData == null) {
            storeConsent(callback, acceptAllData(), EventOrigin.ACCEPT_ALL)
        } else {
            storeConsent(callback, consentData, EventOrigin.GIVE_CONSENT)
        }
    }

    /** Stores consent with everything denied. */
    fun revokeAllConsent(callback: LRCompletionHandlerCallback) {
        storeConsent(callback, denyAllData(), EventOrigin.DENY_ALL)
    }

    /** The language the CMP is localized to: see [resolveLanguage]. */
    fun getLanguage(): String = resolveLanguage()

    /** The language set with setLanguageCode, else the device's. */
    internal fun selectedLanguage(): String = languageCode ?: Locale.getDefault().language

    /** Switches texts (localization) and translations to [code]. */
    fun setLanguageCode(code: String) {
        languageCode = code
        val configuration = currentConfiguration()
        ConsentManager.setLangLocalization(TranslationRepository.readLocalization(resolveLanguage(), configuration))
        repository?.tag = resolveLanguage()
        translationRepository?.let { translations ->
            scope.launch {
                translations.loadTranslations(configuration, resolveLanguage())
                applyTranslations()
            }
        }
    }

    /** The stored IAB TCF consent string. */
    fun getIABTCString(): String? = preferences?.tcString?.takeIf { it.isNotEmpty() }

    /** The stored LR string of custom vendors and purposes. */
    fun getLRTCString(): String? = preferences?.cmpTcString?.takeIf { it.isNotEmpty() }

    /**
     * Decodes the stored strings: the IAB string gives the standard purposes, special features and
     * vendors, the LR string the custom ones (back at their offset ids). Null before consent.
     */
    fun getConsentData(): ConsentData? {
        val prefs = preferences ?: return null
        val iab = getIABTCString() ?: return null
        val core = TcStringCodec().parse(iab).coreSegment
        val custom = getLRTCString()?.let { TcStringCodec().parse(it).coreSegment }
        return ConsentData(
            PublisherTransparencyConsent(
                prefs.publisherConsent.orEmpty().contains('1') || prefs.publisherCustomPurposesConsents.orEmpty().contains('1'),
                prefs.publisherLegitimateInterests.orEmpty().contains('1') ||
                    prefs.publisherCustomPurposesLegitimateInterests.orEmpty().contains('1')
            ),
            core.getSpecialFeatureOptIns().toMutableSet(),
            (core.getPurposeConsents() + custom?.getPurposeConsents().orEmpty().map { it + CUSTOM_PURPOSE_OFFSET }).toMutableSet(),
            (core.getPurposeLegitimateInterests() +
                custom?.getPurposeLegitimateInterests().orEmpty().map { it + CUSTOM_PURPOSE_OFFSET }).toMutableSet(),
            (core.getVendorConsents() + custom?.getVendorConsents().orEmpty().map { it + CUSTOM_VENDOR_OFFSET }).toMutableSet(),
            (core.getVendorLegitimateInterests() + custom?.getVendorLegitimateInterests().orEmpty().map { it + CUSTOM_VENDOR_OFFSET }).toMutableSet()
        )
    }

    /** Per asked vendor, whether it has consent and legitimate interest; null before consent. */
    fun getVendorConsents(vendors: List<VendorData>): List<VendorConsent>? {
        val data = getConsentData() ?: return null
        return vendors.map { VendorConsent(it.id, data.vendorsAllowed.contains(it.id), data.vendorLegIntAllowed.contains(it.id)) }
    }

    fun getConfiguration(callback: LRConfigurationCallback) {
        val configuration = currentConfiguration()
        if (configuration != null) callback.invoke(configuration, null)
        else callback.invoke(null, Error("No configuration loaded."))
    }

    fun getAuditId(): String? = preferences?.auditId

    /** Stores a new random audit id. */
    fun regenerateAuditId() {
        context?.let { UuidStore().generateConsentId(it) }
    }

    fun isPurposeOneTreatment(): Boolean = preferences?.purposeOneTreatment == 1

    fun getPublisherConfiguration(): PublisherConfiguration? = currentConfiguration()?.consentDataConfig?.publisher

    fun getGlobalVendorList(callback: LRGlobalVendorListCallback) {
        val list = ConsentManager.getVendorList() ?: vendorList
        if (list != null) callback.invoke(list, null)
        else callback.invoke(null, Error("No vendor list loaded."))
    }

    fun setPrivacyManagerCallback(callback: LRPrivacyManagerCallback) {
        privacyManagerCallback = callback
    }

    fun clearPrivacyManagerCallback() {
        privacyManagerCallback = null
    }

    /** Caches the SDK and IAB keys of the SharedPreferences. */
    fun persistPreferences() {
        preferences?.cacheStoredValues()
    }

    /** Writes the cached keys back into the SharedPreferences. */
    fun restorePreferences() {
        preferences?.flushPendingValues()
    }

    fun setConsentUpdateCallback(callback: LRConsentStringUpdateCallback) {
        consentUpdateCallback = callback
    }

    fun resetConsentCallbacks() {
        consentUpdateCallback = null
    }

    /** The consent type of what is stored: built from the stored strings and the loaded list. */
    fun getConsentRates(): ConsentRatesEvent {
        val prefs = preferences
        val event = ConsentRatesEventFactory.create(
            prefs?.tcString.orEmpty(), prefs?.addtlConsent.orEmpty(), ConsentManager.getVendorList(),
            configManager, prefs?.gdprApplies, false
        )
        ConsentRatesEventFactory.populate(event, prefs)
        return event
    }

    fun dispatchEvent(event: LREvent) {
        privacyManagerCallback?.eventFired(event)
    }

    /** ConsentManager takes the loaded configuration, vendor list and stored consent. */
    internal fun refreshConsentState() {
        val configuration = currentConfiguration()
        ConsentManager.setConfiguration(configuration)
        ConsentManager.setVendorList(vendorList)
        ConsentManager.setPublisherConfiguration(configuration?.consentDataConfig?.publisher)
        val nightMode = (context?.resources?.configuration?.uiMode ?: 0) and
            android.content.res.Configuration.UI_MODE_NIGHT_MASK == android.content.res.Configuration.UI_MODE_NIGHT_YES
        ConsentManager.setUiConfig(if (nightMode) configuration?.uiConfig?.darkMode else configuration?.uiConfig?.normalMode)
        ConsentManager.setLangLocalization(TranslationRepository.readLocalization(resolveLanguage(), configuration))
        ConsentManager.loadConsent()
        ConsentManager.updatePublisherState()
    }

    /** The TCF event listeners get TC data built from what is stored. */
    internal suspend fun notifyTcfListeners() {
        EventStatusListenerCommandHandler.notify(true, repository, preferences)
    }

    /** Joins the loaded translations into the texts of the list's purposes, special features and stacks. */
    private fun applyTranslations() {
        val list = ConsentManager.getVendorList() ?: return
        translationRepository?.translations?.forEach { (language, translated) ->
            list.purposesList?.forEach { entry ->
                translated?.purposesList?.firstOrNull { it.id == entry.id }?.let {
                    entry.languageMap = entry.languageMap.orEmpty() + (language to Translation(it.name, it.description, it.descriptionLegal))
                }
            }
            list.specialFeaturesList?.forEach { entry ->
                translated?.specialFeaturesList?.firstOrNull { it.id == entry.id }?.let {
                    entry.languageMap = (entry.languageMap.orEmpty() + (language to Translation(it.name, it.description, it.descriptionLegal)))
                        .toMutableMap()
                }
            }
            list.stacksList?.forEach { entry ->
                translated?.stacksList?.firstOrNull { it.id == entry.id }?.let {
                    entry.languageMap = entry.languageMap.orEmpty() + (language to Translation(it.name, it.description, null))
                }
            }
        }
    }

    private fun currentConfiguration(): Configuration? = configManager?.getConfiguration() ?: config?.fallbackConfiguration

    private fun acceptAllData(): ConsentData {
        val list = ConsentManager.getVendorList()
        val vendors = list?.vendorsList.orEmpty()
        val handleLegInt = currentConfiguration()?.consentDataConfig?.handleLegIntOnAcceptAndDenyAll == true
        return ConsentData(
            PublisherTransparencyConsent(true, handleLegInt || ConsentManager.getGivenLegIntConsent()),
            list?.specialFeaturesList.orEmpty().map { it.id }.toMutableSet(),
            list?.purposesList.orEmpty().map { it.id }.toMutableSet(),
            if (handleLegInt) vendors.flatMap { it.legIntPurposes.orEmpty() }.toMutableSet()
            else ConsentManager.getPurposesLegIntAllowed().toMutableSet(),
            vendors.map { it.id }.toMutableSet(),
            if (handleLegInt) vendors.filter { ConsentManager.vendorHasLegIntPurposes(it) }.map { it.id }.toMutableSet()
            else ConsentManager.getVendorLegIntAllowed().toMutableSet()
        )
    }

    /**
     * Locked purposes stay allowed. Legitimate interest is withdrawn only when the configuration
     * says accept/deny all handle it; otherwise it stays as it is.
     */
    private fun denyAllData(): ConsentData {
        val locked = ConsentManager.getPublisherConfiguration()?.lockedPurposes.orEmpty()
        val handleLegInt = currentConfiguration()?.consentDataConfig?.handleLegIntOnAcceptAndDenyAll == true
        return ConsentData(
            PublisherTransparencyConsent(false, !handleLegInt && ConsentManager.getGivenLegIntConsent()),
            mutableSetOf(),
            ConsentManager.getVendorList()?.purposesList.orEmpty().map { it.id }.filter { it in locked }.toMutableSet(),
            if (handleLegInt) mutableSetOf() else ConsentManager.getPurposesLegIntAllowed().toMutableSet(),
            mutableSetOf(),
            if (handleLegInt) mutableSetOf() else ConsentManager.getVendorLegIntAllowed().toMutableSet()
        )
    }

    /**
     * Builds the IAB TC string (standard vendors and purposes, publisher TC) and the LR string
     * (custom vendors and purposes at their TC string ids), writes them with every IABTCF_ key,
     * then tells ConsentManager, the callbacks and the TCF listeners, and posts the audit log.
     */
    private fun storeConsent(callback: LRCompletionHandlerCallback, data: ConsentData, origin: EventOrigin) {
        val prefs = preferences
        val list = ConsentManager.getVendorList()
        if (prefs == null || list == null) {
            callback.invoke(false, Error("LRPrivacyManager is not initialized."))
            return
        }
        val vendors = list.vendorsList.orEmpty()
        val purposes = list.purposesList.orEmpty()
        val standardVendors = vendors.filter { !it.isCustom }.map { it.id }.toSet()
        val customVendors = vendors.filter { it.isCustom }
        val customPurposes = purposes.filter { it.isCustom }
        val publisher = publisherEntry(data)
        val iabTcString: String
        try {
            iabTcString = TcStringCodec().encode(
                tcStringBuilder(prefs, list)
                    .setSpecialFeaturesOptIn(data.specialFeaturesAllowed.toMutableSet())
                    .setPurposesConsent(data.purposesAllowed.filter { it <= CUSTOM_PURPOSE_OFFSET }.toMutableSet())
                    .setPurposesLITransparency(data.purposesLegIntAllowed.filter { it <= CUSTOM_PURPOSE_OFFSET }.toMutableSet())
                    .setVendorsBitField(data.vendorsAllowed.filter { it in standardVendors }.toSet())
                    .setVendorLegIntsBitField(data.vendorLegIntAllowed.filter { it in standardVendors }.toSet())
                    .setPubRestrictions(
                        currentConfiguration()?.consentDataConfig?.publisherRestrictions.orEmpty()
                            .filterNotNull().filter { it.isValid() }.toSet()
                    )
                    .apply { publisher?.let { setPublisherTC(it) } }
                    .build()
            )
        } catch (e: Exception) {
            consentUpdateCallback?.vendorStringUpdateFailed()
            fail(callback, "IAB TC string could not be built: ${e.message}")
            return
        }
        val lrTcString: String
        try {
            lrTcString = TcStringCodec().encode(
                tcStringBuilder(prefs, list)
                    .setSpecialFeaturesOptIn(mutableSetOf())
                    .setPurposesConsent(customPurposes.filter { it.id in data.purposesAllowed }.map { it.getIdForTCString() }.toMutableSet())
                    .setPurposesLITransparency(
                        customPurposes.filter { it.id in data.purposesLegIntAllowed }.map { it.getIdForTCString() }.toMutableSet()
                    )
                    .setVendorsBitField(customVendors.filter { it.id in data.vendorsAllowed }.map { it.idForTCString }.toSet())
                    .setVendorLegIntsBitField(customVendors.filter { it.id in data.vendorLegIntAllowed }.map { it.idForTCString }.toSet())
                    .setPubRestrictions(emptySet())
                    .build()
            )
        } catch (e: Exception) {
            consentUpdateCallback?.customVendorStringUpdateFailed()
            fail(callback, "LR string could not be built: ${e.message}")
            return
        }

        writeConsent(prefs, iabTcString, lrTcString, data, list, publisher)
        prefs.isConsentAccept = origin == EventOrigin.ACCEPT_ALL
        prefs.isConsentDeny = origin == EventOrigin.DENY_ALL
        ConsentDisplayPolicy.recordDisplay(prefs)
        ConsentManager.loadConsent()

        consentUpdateCallback?.vendorStringUpdated(iabTcString)
        consentUpdateCallback?.customVendorStringUpdated(lrTcString)
        val storage = repository
        scope.launch {
            notifyTcfListeners()
            withContext(Dispatchers.IO) {
                LogUploader(null, prefs, configManager, storage, list, origin).uploadLog(RetrofitClient(ServerAddresses.logs))
            }
        }
        callback.invoke(true, null)
    }

    /** The fields both strings share; the caller adds purposes, vendors and restrictions. */
    private fun tcStringBuilder(prefs: ConsentPreferences, list: VendorList): TcStringBuilder {
        val now = Instant.now()
        val created = getIABTCString()?.let { runCatching { TcStringCodec().parse(it).coreSegment.getCreated() }.getOrNull() } ?: now
        return TcStringBuilder()
            .setConsentRecordCreated(created)
            .setConsentRecordLastUpdated(now)
            .setCmpId(prefs.cmpSdkId)
            .setCmpVersion(prefs.cmpSdkVersion)
            .setConsentScreenId(1)
            .setConsentLanguage(resolveLanguage().uppercase(Locale.ROOT))
            .setVendorListVersion(list.vendorListVersion)
            .setTcfPolicyVersion(prefs.policyVersion)
            .setServiceSpecific(true)
            .setUseNonStandardStacks(false)
            .setPurposeOneTreatment(prefs.purposeOneTreatment == 1)
            .setPublisherCountryCode(prefs.publisherCc ?: "AA")
    }

    /**
     * The publisher TC segment, when the publisher configuration is enabled: its purposes as the
     * user's publisher consent allows them, locked purposes always.
     */
    private fun publisherEntry(data: ConsentData): PublisherTCEntry? {
        val publisher = ConsentManager.getPublisherConfiguration()?.takeIf { it.enabled == true } ?: return null
        val consent = data.publisherTransparencyConsent?.givenConsent == true
        val legInt = data.publisherTransparencyConsent?.givenLegIntConsent == true
        val locked = publisher.lockedPurposes.orEmpty()
        // Custom purposes are configured at their offset ids and written at their TC string ids.
        fun tcIds(ids: Set<Int>?) = ids.orEmpty().map { if (it > CUSTOM_PURPOSE_OFFSET) it - CUSTOM_PURPOSE_OFFSET else it }.toSet()
        val custom = tcIds(publisher.customPurposes)
        val customLegInt = tcIds(publisher.customLegIntPurposes)
        return PublisherTCEntry(
            publisher.purposes.orEmpty().filter { consent || it in locked }.toSet(),
            publisher.legIntPurposes.orEmpty().filter { legInt || it in locked }.toSet(),
            (custom + customLegInt).maxOrNull() ?: 0,
            if (consent) custom else emptySet(),
            if (legInt) customLegInt else emptySet()
        )
    }

    private fun writeConsent(
        prefs: ConsentPreferences, iab: String, lr: String, data: ConsentData, list: VendorList, publisher: PublisherTCEntry?
    ) {
        val encoded = TcStringCodec().parse(iab)
        val core = encoded.coreSegment
        val maxVendor = list.vendorsList.orEmpty().filter { !it.isCustom }.maxOfOrNull { it.id } ?: 0
        val maxPurpose = list.purposesList.orEmpty().filter { !it.isCustom }.maxOfOrNull { it.id } ?: 0
        val maxSpecialFeature = list.specialFeaturesList.orEmpty().maxOfOrNull { it.id } ?: 0
        prefs.setTcString(iab)
        prefs.setCmpTcString(lr)
        prefs.setPurposeConsents(bits(core.getPurposeConsents(), maxPurpose))
        prefs.setPurposeLegitimateInterests(bits(core.getPurposeLegitimateInterests(), maxPurpose))
        prefs.setSpecialFeaturesOptIns(bits(core.getSpecialFeatureOptIns(), maxSpecialFeature))
        prefs.setVendorConsents(bits(data.vendorsAllowed.filter { it <= maxVendor }.toSet(), maxVendor))
        prefs.setVendorLegitimateInterests(bits(data.vendorLegIntAllowed.filter { it <= maxVendor }.toSet(), maxVendor))
        prefs.setUseNonStandardStacks(if (core.isUseNonStandardStacks()) 1 else 0)
        val publisherTc = encoded.publisherTCSegment
        prefs.setPublisherConsent(bits(publisherTc?.getPurposes().orEmpty(), maxPurpose))
        prefs.setPublisherLegitimateInterests(bits(publisherTc?.getPurposesLI().orEmpty(), maxPurpose))
        val customCount = publisher?.numOfCustomPurposes ?: 0
        prefs.setPublisherCustomPurposesConsents(bits(publisherTc?.getCustomPurposes().orEmpty(), customCount))
        prefs.setPublisherCustomPurposesLegitimateInterests(bits(publisherTc?.getCustomPurposesLI().orEmpty(), customCount))
        prefs.clearPublisherRestrictions()
        core.getPublisherRestrictions().forEach { restriction ->
            val types = restriction.vendors.orEmpty().associateWith { restriction.restrictionType }
            val text = (1..(types.keys.maxOrNull() ?: 0)).joinToString("") { types[it]?.toString() ?: "_" }
            prefs.setPublisherRestriction(text, restriction.purposeId ?: return@forEach)
        }
        // Additional consent: the consented vendors of the ATP list, by their ATP id.
        val atp = list.vendorsList.orEmpty().filter { it.isFromATPList && it.id in data.vendorsAllowed }
        prefs.setAddtlConsent("1~" + atp.joinToString(".") { (it.id - ATP_VENDOR_OFFSET).toString() })
    }

    /** "1" at position id for each id in [ids], "0" elsewhere, [length] characters. */
    private fun bits(ids: Set<Int>, length: Int): String =
        (1..maxOf(length, ids.maxOrNull() ?: 0)).joinToString("") { if (it in ids) "1" else "0" }

    private fun fail(callback: LRCompletionHandlerCallback, message: String) {
        val error = Error(message)
        privacyManagerCallback?.didReceiveError(error)
        callback.invoke(false, error)
    }

    // region Fetch / upload
    /**
     * Fetches the geolocation (which sets IABTCF_gdprApplies) and the configuration; when the
     * configuration can't be fetched, the configured fallback is the live one.
     */
    suspend fun fetchConfiguration(): Configuration? {
        ServerFetcher.fetchGeolocation()?.gdprApplies?.let { preferences?.setGdprApplies(if (it) 1 else 0) }
        val configuration = ServerFetcher.fetchConfiguration() ?: config?.fallbackConfiguration
        (configManager ?: ConfigHolder().also { configManager = it }).setConfiguration(configuration)
        return configuration
    }

    /**
     * Fetches the global vendor list, compares it with the stored one and stores it; without the
     * server the stored list is used. True when a list is loaded.
     */
    suspend fun fetchGlobalVendorList(): Boolean {
        val repository = repository ?: return false
        val fetched = ServerFetcher.fetchVendorList()
        vendorList = if (fetched != null) {
            repository.saveVendorList(fetched, configManager?.getConfiguration())
            fetched
        } else {
            repository.loadVendorList()
        }
        return vendorList != null
    }

    /** The translations of the vendor list: fetched, else bundled in the assets. */
    internal var translationRepository: TranslationRepository? = null

    /**
     * The language translations are loaded for: the selected one (two letters) when the
     * configuration supports it, else English.
     */
    fun resolveLanguage(): String {
        val language = selectedLanguage().take(2).lowercase()
        val supported = configManager?.getConfiguration()?.supportedLocales?.map { it.take(2).lowercase() }
        return if (supported.isNullOrEmpty() || language in supported) language else "en"
    }

    /** Uploads the consent log and the logs kept from failed uploads. */
    internal var consentUploader: ConsentUploader? = null

    /** Posts the daily-active-user log, once a day. */
    suspend fun sendDauEvent() {
        consentUploader?.sendDailyActiveUsers(configManager?.getConfiguration())
    }

    /** True once initialized with a configuration and a vendor list loaded. */
    fun isSdkReady(): Boolean = context != null && configManager?.getConfiguration() != null && vendorList != null

    /** Holder of the live configuration: the configured fallback until one is fetched. */
    internal var configManager: ConfigHolder? = null

    /** The loaded global vendor list (fetched, else the stored one). */
    internal var vendorList: VendorList? = null

    /**
     * Called by initialize: the translations against the current server address, the uploader and
     * the configured fallback as the live configuration.
     */
    internal fun setUpNetwork(context: Context) {
        translationRepository = TranslationRepository(RetrofitClient(ServerAddresses.translations), VendorListLoader(context))
        consentUploader = ConsentUploader(this)
        configManager = ConfigHolder(config?.fallbackConfiguration)
    }
    // endregion
}
