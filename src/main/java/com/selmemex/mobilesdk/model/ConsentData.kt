package com.selmemex.mobilesdk.model

/**
 * The user's consent choices: purposes, special features and vendors (custom ones included, with
 * their offset ids) and the publisher's own transparency consent.
 */
data class ConsentData(
    var publisherTransparencyConsent: PublisherTransparencyConsent? = null,
    var specialFeaturesAllowed: MutableSet<Int> = mutableSetOf(),
    var purposesAllowed: MutableSet<Int> = mutableSetOf(),
    var purposesLegIntAllowed: MutableSet<Int> = mutableSetOf(),
    var vendorsAllowed: MutableSet<Int> = mutableSetOf(),
    var vendorLegIntAllowed: MutableSet<Int> = mutableSetOf()
)

/**
 * Whether the user gave the publisher consent and accepted its legitimate interest.
 */
data class PublisherTransparencyConsent(
    val givenConsent: Boolean,
    val givenLegIntConsent: Boolean
)
