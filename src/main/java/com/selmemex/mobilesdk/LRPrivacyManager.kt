package com.selmemex.mobilesdk

import android.content.Context
import com.selmemex.mobilesdk.events.LRPrivacyManagerCallback
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.lrcallbacks.LRConfigurationCallback
import com.selmemex.mobilesdk.lrcallbacks.LRGlobalVendorListCallback
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.ConsentRatesEvent
import com.selmemex.mobilesdk.model.VendorConsent
import com.selmemex.mobilesdk.model.VendorData
import com.selmemex.mobilesdk.model.configuration.PublisherConfiguration

/**
 * Every member here forwards to ConsentSdk.instance, so all consent state, callbacks and stored
 * data live in that single instance, not in this object.
 */
object LRPrivacyManager {

    /**
     * Initializes the LR Privacy Manager with the given context and completion handler callback.
     *
     * @param context The application context.
     * @param lrCompletionHandlerCallback The callback that will be executed upon completion of the initialization process.
     */
    fun initialize(context: Context, lrCompletionHandlerCallback: LRCompletionHandlerCallback) {
        // __tcfapi also reads its context from ConsentSdk.instance, the same object set up here.
        ConsentSdk.instance.initialize(context, lrCompletionHandlerCallback)
    }

    /**
     * Sets the configuration of the LR Privacy Manager with the provided configuration object.
     *
     * @param lrConfiguration The configuration object to be set.
     */
    fun configure(lrConfiguration: LRPrivacyManagerConfig) {
        ConsentSdk.instance.configure(lrConfiguration)
    }

    /**
     * Presents the user interface of the LR Privacy Manager.
     *
     * @param callback The callback that will be executed upon completion of the UI presentation.
     */
    fun presentUserInterface(callback: LRCompletionHandlerCallback) {
        ConsentSdk.instance.presentUi(callback)
    }

    /**
     * Gives consent with the provided consent data.
     *
     * @param callback The callback that will be executed upon completion.
     * @param consentData The consent data to apply.
     */
    fun giveConsent(callback: LRCompletionHandlerCallback, consentData: ConsentData?) {
        // A null consentData takes exactly the path acceptAll uses, since acceptAll passes null
        // here.
        ConsentSdk.instance.giveConsent(callback, consentData)
    }

    /**
     * Accepts all consents.
     *
     * @param callback The callback to be executed upon completion.
     */
    fun acceptAll(callback: LRCompletionHandlerCallback) {
        // This is the same call as giveConsent with null data; there is no separate accept-all
        // path in this object.
        ConsentSdk.instance.giveConsent(callback, null)
    }

    /**
     * Revokes all consents.
     *
     * @param callback The callback to be executed upon completion.
     */
    fun revokeAll(callback: LRCompletionHandlerCallback) {
        ConsentSdk.instance.revokeAllConsent(callback)
    }

    /**
     * Returns the current language the CMP is localized to.
     * @return [String] current language the LR CMP uses.
     */
    fun currentLocale(): String {
        return ConsentSdk.instance.getLanguage()
    }

    /**
     * Sets the current language for the CMP.
     * @param code The language code to set.
     */
    fun setLanguage(code: String) {
        ConsentSdk.instance.setLanguageCode(code)
    }

    /**
     * Returns the IAB TCF standard consent string.
     * @return [String]? the stored consent string.
     */
    fun getIABTCString(): String? {
        return ConsentSdk.instance.getIABTCString()
    }

    /**
     * Returns the LR Transparency and Consent String.
     * @return [String]? the stored TC String.
     */
    fun getLRTCString(): String? {
        return ConsentSdk.instance.getLRTCString()
    }

    /**
     * Returns the stored consent data.
     * @return [ConsentData]? the stored consent data.
     */
    fun getConsentData(): ConsentData? {
        return ConsentSdk.instance.getConsentData()
    }

    /**
     * Checks the consent of the given vendors and returns the list of their consents.
     * @param vendors The list the publisher wants to query data about.
     * @return List<[VendorConsent]> contains vendor details over their consent.
     */
    fun checkConsent(vendors: List<VendorData>): List<VendorConsent>? {
        // The result is nullable, so callers must handle null as well as an empty list. The
        // vendors list is passed through as given.
        return ConsentSdk.instance.getVendorConsents(vendors)
    }


    /**
     * Fetches the configuration data for the LR Privacy Manager, and returns it in a [LRConfigurationCallback].
     * @param callback The callback to be executed upon completion.
     */
    fun getConfiguration(callback: LRConfigurationCallback) {
        // The configuration arrives through the callback rather than a return value.
        // getPublisherTcConfiguration, by contrast, returns synchronously and may give null.
        ConsentSdk.instance.getConfiguration(callback)
    }

    /**
     * Fetches the audit id from the SDK
     * @return The audit id.
     */
    fun getAuditId(): String? {
        return ConsentSdk.instance.getAuditId()
    }

    /**
     * Generates a new audit id.
     */
    fun resetAuditId() {
        ConsentSdk.instance.regenerateAuditId()
    }

    /**
     * Returns the purpose one treatment flag.
     */
    fun getPurposeOneTreatment(): Boolean {
        return ConsentSdk.instance.isPurposeOneTreatment()
    }

    /**
     * Fetches the publisher TC configuration data from the SDK
     */
    fun getPublisherTcConfiguration(): PublisherConfiguration? {
        return ConsentSdk.instance.getPublisherConfiguration()
    }

    /**
     * Fetches the global vendor list from the SDK.
     */
    fun getGlobalVendorList(callback: LRGlobalVendorListCallback) {
        // Like getConfiguration, the result is delivered only through the callback.
        ConsentSdk.instance.getGlobalVendorList(callback)
    }

    /**
     * Sets the status listener for the CMP.
     * @param callback the callback receiving the CMP events
     */
    fun setLRPrivacyManagerCallback(callback: LRPrivacyManagerCallback) {
        // This is paired with removeLRPrivacyManagerCallback, which clears it through
        // clearPrivacyManagerCallback.
        ConsentSdk.instance.setPrivacyManagerCallback(callback)
    }

    /**
     * Persists the SharedPreferences of the CMP.
     */
    fun persistSharedPreference() {
        ConsentSdk.instance.persistPreferences()
    }

    /**
     * Restores the previous consented data from the SharedPreferences.
     */
    fun restoreSharedPreference() {
        ConsentSdk.instance.restorePreferences()
    }

    /**
     * Set callback that triggers when consent String changes in the SharedPreference.
     * @param consentUpdateCallback a callback that implements logic in response to the consentString being updated.
     */
    fun setConsentStringUpdateCallback(consentUpdateCallback: LRConsentStringUpdateCallback) {
        // This is paired with removeConsentStringUpdateCallback, which clears it through
        // resetConsentCallbacks.
        ConsentSdk.instance.setConsentUpdateCallback(consentUpdateCallback)
    }

    /**
     * Remove the callback set in the setConsentStringUpdateCallback function.
     */
    fun removeConsentStringUpdateCallback() {
        ConsentSdk.instance.resetConsentCallbacks()
    }

    /**
     * Remove the LRPrivacyManager callback that is set in the setLRPrivacyManagerCallback function.
     */
    fun removeLRPrivacyManagerCallback() {
        ConsentSdk.instance.clearPrivacyManagerCallback()
    }

    /**
     * Returns the current consent type.
     * @return [ConsentRatesEvent]
     */
    fun getConsentType(): ConsentRatesEvent {
        // Unlike most getters here, this returns a non-null value, so callers need no null check.
        return ConsentSdk.instance.getConsentRates()
    }
}
