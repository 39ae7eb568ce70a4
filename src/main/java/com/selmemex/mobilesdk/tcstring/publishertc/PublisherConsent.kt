package com.selmemex.mobilesdk.tcstring.publishertc

/**
 * Contains the publisher consent field.
 */
data class PublisherConsent(

    /**
     * Whether explicit consent has been given.
     */
    val givenConsent: Boolean,

    /**
     * Whether the publisher has indicated they are relying on the legitimate interest of
     * the user.
     */
    val givenLegIntConsent: Boolean

)
