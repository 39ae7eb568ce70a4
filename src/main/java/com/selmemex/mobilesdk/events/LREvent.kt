package com.selmemex.mobilesdk.events

/**
 * Events the SDK fires to the [LRPrivacyManagerCallback] set by the app.
 */
enum class LREvent {
    TC_LOADED,
    SAVE_AND_EXIT_BUTTON_CLICKED,
    ACCEPT_ALL_BUTTON_CLICKED,
    DENY_ALL_BUTTON_CLICKED,
    NOT_SUBJECT_TO_GDPR
}
