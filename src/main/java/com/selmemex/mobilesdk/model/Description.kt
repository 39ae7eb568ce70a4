package com.selmemex.mobilesdk.model

/**
 * Text shown under a category, with an optional tip; the text may hold HTML.
 */
data class Description(
    val text: String?,
    val tip: String?
)
