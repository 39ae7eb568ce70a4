package com.selmemex.mobilesdk.model

/**
 * A purpose (type 96) or special feature (type 100) the consent screen asks about, in display
 * order within its type.
 */
data class ConsentNotice(
    val title: String?,
    val iconResource: Int,
    val id: Int,
    val type: Int,
    val displayOrder: Int
)
