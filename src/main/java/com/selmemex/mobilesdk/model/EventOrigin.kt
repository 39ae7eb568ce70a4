package com.selmemex.mobilesdk.model

/**
 * What made the SDK write a consent log.
 */
enum class EventOrigin {
    ACCEPT_ALL,
    DENY_ALL,
    GIVE_CONSENT,
    SILENT_UPDATE
}
