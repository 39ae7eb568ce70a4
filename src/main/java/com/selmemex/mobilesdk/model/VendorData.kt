package com.selmemex.mobilesdk.model

/**
 * A vendor the publisher asks about in checkConsent.
 */
data class VendorData(val id: Int)
