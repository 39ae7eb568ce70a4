/*
 * Serializable request pairing core TC string data with optional out-of-band and publisher
 * sections.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

@Serializable
data class TCStringDataRequest(
    val core: CoreTCStringData,
    val oobAllowed: OOBTCStringData?,
    val oobDisclosed: OOBTCStringData?,
    val publisherTCData: PublisherTCStringData?,
)
