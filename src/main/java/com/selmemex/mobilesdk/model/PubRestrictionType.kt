package com.selmemex.mobilesdk.model

/**
 * Publisher restriction types; value is the 2-bit type of a TC string's restriction entry.
 */
enum class PubRestrictionType(val value: Int) {
    NOT_ALLOWED(0),
    REQUIRE_CONSENT(1),
    REQUIRE_LEGITIMATE_INTEREST(2),
    UNDEFINED(3)
}
