/*
 * Converts between TC string text and an EncodedConsent. parse splits the text on '.', decodes
 * each piece into a BitWriter, gives the first piece to TcStringDecoder as the core segment and
 * places each later piece by the segment type it starts with. encode writes the present segments
 * in a fixed order as unpadded base64url joined by '.'.
 */
package com.selmemex.mobilesdk.tcstring.builder

import com.selmemex.mobilesdk.builder.vendors.VendorSegment
import com.selmemex.mobilesdk.builder.vendors.VendorSegmentData
import com.selmemex.mobilesdk.tcstring.core.TcStringDecoder
import com.selmemex.mobilesdk.tcstring.publishertc.BitSetPublisherTcSource
import com.selmemex.mobilesdk.tcstring.publishertc.PublisherTcSource
import java.util.Base64

/**
 * Reads and writes the text of a TC string: base64url segments without padding, joined by '.',
 * the core segment first and each other segment typed by its first 3 bits.
 */
class TcStringCodec {

    fun parse(tcString: String): EncodedConsent {
        // A piece that is not valid base64url makes the JDK decoder throw
        // IllegalArgumentException, not TcStringException. An empty input still gives one empty
        // core segment.
        val segments = tcString.split('.').map { BitWriter(Base64.getUrlDecoder().decode(it)) }
        var allowedVendors: VendorSegment? = null
        var disclosedVendors: VendorSegment? = null
        var publisherTC: PublisherTcSource? = null
        for (bits in segments.drop(1)) {
            // A CORE type in a later segment, or a type of 4 to 7 that getOrNull maps to null,
            // falls to the else branch and throws. A repeated type overwrites the earlier segment.
            when (SegmentType.entries.getOrNull(bits.readBits(0, 3))) {
                SegmentType.ALLOWED_VENDORS -> allowedVendors = VendorSegmentData(bits)
                SegmentType.DISCLOSED_VENDORS -> disclosedVendors = VendorSegmentData(bits)
                SegmentType.PUBLISHER_TC -> publisherTC = BitSetPublisherTcSource(bits)
                else -> throw TcStringException("Unexpected segment type ${bits.readBits(0, 3)}")
            }
        }
        return EncodedConsent(TcStringDecoder(segments.first()), allowedVendors, disclosedVendors, publisherTC)
    }

    fun encode(encodedConsent: EncodedConsent): String =
        with(encodedConsent) {
            // listOfNotNull drops absent segments. Disclosed vendors always come before allowed
            // vendors, whatever order parse found them in.
            listOfNotNull(
                coreSegment.toByteArray(),
                disclosedVendorsSegment?.toByteArray(),
                allowedVendorsSegment?.toByteArray(),
                publisherTCSegment?.toByteArray()
            )
        }.joinToString(".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }
}
