package com.selmemex.mobilesdk.model

/**
 * One row of the stack details list: a purpose, special feature or stack with its icon and its
 * child items, the first of which is its [Description].
 */
data class Category(
    val name: String,
    val iconResource: Int,
    val childItems: MutableList<Any>,
    val isPurpose: Boolean,
    val allowedByVendor: Boolean,
    val isConsentable: Boolean,
    val isStack: Boolean = false
)
