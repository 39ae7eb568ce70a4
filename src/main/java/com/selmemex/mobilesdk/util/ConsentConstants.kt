/*
 * Gathers the SDK's shared constants in one object: the text charset, HTTP-style response codes,
 * the two sets of storage key names, and lookup tables that turn icon and font names into Android
 * resource ids. The key enums are also exposed as cached arrays. The three tables are built with
 * mutableMapOf but typed as read-only Map, so callers can only read them. A name missing from a
 * table yields null.
 */
package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.R
import java.nio.charset.Charset

object ConsentConstants {
    /**
     * UTF-8, from the Kotlin standard library, so the encoding does not depend on the platform
     * default.
     */
    internal val charset: Charset = Charsets.UTF_8

    /**
     * values() builds a new array on every call, so these fields compute each array once. They
     * keep declaration order.
     */
    internal val selmeMexKeys = SelmeMexKey.values()
    internal val iabTcfKeys = IabTcfKey.values()

    /**
     * Response codes
     */
    internal enum class ResponseCode(val value: Int) {
        // 200, 403 and 404 are standard HTTP status codes. 0 is never a real HTTP status, so
        // NO_INTERNET cannot clash with a server response.
        OK(200),
        FORBIDDEN(403),
        NOT_FOUND(404),
        NO_INTERNET(0)
    }

    /**
     * IAB TCF keys
     */
    internal enum class IabTcfKey(val value: String) {
        /**
         * Each constant carries its key string in value, using the IABTCF_ key names of the IAB
         * TCF in-app standard. Code that reads or writes these entries depends on the strings, not
         * on the constant names.
         */
        IABTCF_CMP_SDK_ID_KEY("IABTCF_CmpSdkID"),
        IABTCF_CMP_SDK_VERSION_KEY("IABTCF_CmpSdkVersion"),
        IABTCF_POLICY_VERSION_KEY("IABTCF_PolicyVersion"),
        IABTCF_GDPR_APPLIES_KEY("IABTCF_gdprApplies"),
        IABTCF_PUBLISHER_CC_KEY("IABTCF_PublisherCC"),
        IABTCF_PURPOSE_ONE_TREATMENT_KEY("IABTCF_PurposeOneTreatment"),
        IABTCF_USE_NON_STANDARD_STACKS_KEY("IABTCF_UseNonStandardStacks"),
        IABTCF_TC_STRING_KEY("IABTCF_TCString"),
        IABTCF_VENDOR_CONSENTS_KEY("IABTCF_VendorConsents"),
        IABTCF_VENDOR_LEGITIMATE_INTERESTS_KEY("IABTCF_VendorLegitimateInterests"),
        IABTCF_PURPOSE_CONSENTS_KEY("IABTCF_PurposeConsents"),
        IABTCF_PURPOSE_LEGITIMATE_INTERESTS_KEY("IABTCF_PurposeLegitimateInterests"),
        IABTCF_SPECIAL_FEATURES_OPT_INS_KEY("IABTCF_SpecialFeaturesOptIns"),
        IABTCF_PUBLISHER_RESTRICTIONS_KEY("IABTCF_PublisherRestrictions"),
        IABTCF_PUBLISHER_CONSENT_KEY("IABTCF_PublisherConsent"),
        IABTCF_PUBLISHER_LEGITIMATE_INTERESTS_KEY("IABTCF_PublisherLegitimateInterests"),
        IABTCF_PUBLISHER_CUSTOM_PURPOSES_CONSENTS_KEY("IABTCF_PublisherCustomPurposesConsents"),
        IABTCF_PUBLISHER_CUSTOM_PURPOSES_LEGITIMATE_INTERESTS_KEY("IABTCF_PublisherCustomPurposesLegitimateInterests"),
        IABTCF_ADDTLCONSENT_KEY("IABTCF_AddtlConsent")
    }

    /**
     * SelmeMex keys
     */
    internal enum class SelmeMexKey(val value: String) {
        /**
         * The strings carry an LR_ prefix, which sets them apart from the IABTCF_ keys. Constant
         * names and strings do not always match, for example APP_ID_TIME holds "LR_appId".
         */
        LIVE_RAMP_TC_STRING_KEY("LR_TCString"),
        LIVE_RAMP_AUDIT_ID_KEY("LR_auditId"),
        APP_ID_TIME("LR_appId"),
        LAST_USER_INTERACTION_TIME("LR_lastShownTime"),
        NEXT_RESURFACE_TIME("LR_nextResurfaceTime"),
        GVL_UPDATED("LR_gvlUpdated"),
        CONFIGURATION_UPDATED("LR_configurationUpdated"),
        CONSENT_ACCEPT("LR_consentAccept"),
        CONSENT_DENY("LR_consentDeny")
    }

    /**
     * "no_icon" maps to 0, which Android never assigns as a resource id, so it stands for no
     * drawable. This is different from an unknown name, which returns null.
     */
    internal val drawableIcons: Map<String, Int?> = mutableMapOf(
        "consent" to R.drawable.lr_privacy_manager_ic_content,
        "done_all" to R.drawable.lr_privacy_manager_ic_done_all_white_24dp,
        "data_used" to R.drawable.lr_privacy_manager_ic_how_data_used,
        "measurement" to R.drawable.lr_privacy_manager_ic_measurement,
        "not_interested_black" to R.drawable.lr_privacy_manager_ic_not_interested_black_24dp,
        "not_interested_white" to R.drawable.lr_privacy_manager_ic_not_interested_white_24dp,
        "personalization" to R.drawable.lr_privacy_manager_ic_personalization,
        "preview" to R.drawable.lr_privacy_manager_ic_preview,
        "privacy_policy" to R.drawable.lr_privacy_manager_ic_privacy_policy,
        "storage_and_access" to R.drawable.lr_privacy_manager_ic_storage_and_access,
        "processing_data" to R.drawable.lr_privacy_manager_ic_who_is_processing_data,
        "why_data" to R.drawable.lr_privacy_manager_ic_why_data_used,
        "arrow_left" to R.drawable.lr_privacy_manager_ic_arrow_left,
        "arrow_left_white" to R.drawable.lr_privacy_manager_ic_arrow_left_white,
        "arrow_down" to R.drawable.lr_privacy_manager_ic_arrow_down_dark,
        "arrow_down_white" to R.drawable.lr_privacy_manager_ic_arrow_down_white,
        "no_icon" to 0
    )

    /**
     * Keys are unique, but several point to the same drawable. For example, "lr-icons-new-topic-8"
     * and "-9" both use ic_37, and "how-is-my-data-used" and "lr-icons-new-topic-13" both use
     * ic_20.
     */
    internal val topicIcons: Map<String, Int?> = mutableMapOf(
        "consent" to R.drawable.ic_4,
        "cookie" to R.drawable.ic_5,
        "how-is-my-data-used" to R.drawable.ic_20,
        "lr-icons-new-topic-1" to R.drawable.ic_11,
        "lr-icons-new-topic-2" to R.drawable.ic_12,
        "lr-icons-new-topic-3" to R.drawable.ic_14,
        "lr-icons-new-topic-4" to R.drawable.ic_13,
        "lr-icons-new-topic-5" to R.drawable.ic_15,
        "lr-icons-new-topic-6" to R.drawable.ic_36,
        "lr-icons-new-topic-7" to R.drawable.ic_26,
        "lr-icons-new-topic-8" to R.drawable.ic_37,
        "lr-icons-new-topic-9" to R.drawable.ic_37,
        "lr-icons-new-topic-10" to R.drawable.ic_23,
        "lr-icons-new-topic-11" to R.drawable.ic_30,
        "lr-icons-new-topic-12" to R.drawable.ic_0,
        "lr-icons-new-topic-13" to R.drawable.ic_20,
        "lr-icons-new-topic-14" to R.drawable.ic_2,
        "lr-icons-new-topic-15" to R.drawable.ic_24,
        "processing" to R.drawable.ic_19,
        "purposes" to R.drawable.ic_18,
        "used" to R.drawable.ic_8
    )

    /**
     * Values here are non-null Int, so a font id is only missing when the name is absent from the
     * table.
     */
    internal val fonts: Map<String, Int> = mutableMapOf(
        "OpenSans" to R.font.lr_privacy_manager_open_sans_regular,
        "OpenSans-Bold" to R.font.lr_privacy_manager_open_sans_bold,
        "OpenSans-Semibold" to R.font.lr_privacy_manager_open_sans_semi_bold
    )
}
