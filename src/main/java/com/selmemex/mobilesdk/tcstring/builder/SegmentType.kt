package com.selmemex.mobilesdk.tcstring.builder

/**
 * The segments of a TC string. The ordinal is the 3-bit segment type each segment starts with.
 */
enum class SegmentType {
    CORE,
    DISCLOSED_VENDORS,
    ALLOWED_VENDORS,
    PUBLISHER_TC
}
