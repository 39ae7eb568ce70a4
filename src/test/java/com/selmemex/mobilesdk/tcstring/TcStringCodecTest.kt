/*
 * Builds a full TCF consent string with TcStringBuilder and encodes it with TcStringCodec. It then
 * parses the text back and checks the result three ways: by re-encoding it, by its model
 * timestamp, and through TcStringMapper.toRequest against an expected TCStringDataRequest. A
 * second test checks the message of the IncompleteBuilderException that build throws when required
 * fields are unset.
 */
package com.selmemex.mobilesdk.tcstring

import com.selmemex.mobilesdk.model.CoreTCStringData
import com.selmemex.mobilesdk.model.OOBTCStringData
import com.selmemex.mobilesdk.model.PublisherTCStringData
import com.selmemex.mobilesdk.model.TCStringDataRequest
import com.selmemex.mobilesdk.tcstring.builder.IncompleteBuilderException
import com.selmemex.mobilesdk.tcstring.builder.TcStringBuilder
import com.selmemex.mobilesdk.tcstring.builder.TcStringCodec
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import com.selmemex.mobilesdk.tcstring.publishertc.PublisherTCEntry
import com.selmemex.mobilesdk.util.Instant
import com.selmemex.mobilesdk.util.TcStringMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class TcStringCodecTest {

    private val restriction = PublisherRestrictionEntry(2, 1, setOf(2, 3, 4, 10))

    /**
     * Sets every core field, so each test only adds the segment-specific parts it needs.
     */
    private fun builder() = TcStringBuilder()
        .setConsentRecordCreated(Instant.ofEpochMilli(1_700_000_000_100))
        .setConsentRecordLastUpdated(Instant.ofEpochMilli(1_700_000_500_000))
        .setConsentLanguage("fr")
        .setCmpId(300)
        .setCmpVersion(4)
        .setConsentScreenId(5)
        .setVendorListVersion(150)
        .setTcfPolicyVersion(4)
        .setUseNonStandardStacks(true)
        .setSpecialFeaturesOptIn(setOf(2))
        .setPurposesConsent(setOf(1, 3, 24))
        .setPurposesLITransparency(setOf(2, 7))
        .setServiceSpecific(true)
        .setPurposeOneTreatment(true)
        .setPublisherCountryCode("DE")
        // Consents fit a bit field best, the long run of legitimate interests ranges.
        .setVendorsBitField(setOf(2, 4, 7))
        .setVendorLegIntsBitField((1..300).toSet())
        .setPubRestrictions(setOf(restriction))

    @Test
    fun builtStringReadsBackEveryField() {
        val parser = TcStringCodec()
        val text = parser.encode(
            builder()
                .setAllowedVendors(setOf(5, 7))
                .setDisclosedVendors((1..400).toSet())
                .setPublisherTC(PublisherTCEntry(setOf(1, 2), setOf(3), 3, setOf(1, 3), setOf(2)))
                .build()
        )
        val parsed = parser.parse(text)

        // Core string, allowed vendors, disclosed vendors and publisher TC make four segments
        // joined by dots.
        assertEquals(4, text.split('.').size)
        // Re-encoding the parsed object must reproduce the text exactly, so no field is lost or
        // reordered in either direction.
        assertEquals(text, parser.encode(parsed))
        // The model's timestamp is the last-updated time (…500_000), not the created time
        // (…000_100).
        assertEquals(1_700_000_500_000, parsed.toModel().getTimestamp().toEpochMilli())
        // PublisherTCEntry(setOf(1, 2), setOf(3), 3, setOf(1, 3), setOf(2)) comes back as
        // PublisherTCStringData with only the four sets; the plain 3 does not appear in the
        // request.
        assertEquals(
            TCStringDataRequest(
                CoreTCStringData(
                    1_700_000_000_100, 1_700_000_500_000, 300, 5, "fr", 150, 4, true, true,
                    setOf(2), setOf(1, 3, 24), setOf(2, 7), true, "DE",
                    setOf(2, 4, 7), (1..300).toSet(), setOf(restriction)
                ),
                OOBTCStringData(mutableSetOf(5, 7)),
                OOBTCStringData((1..400).toMutableSet()),
                PublisherTCStringData(setOf(1, 2), setOf(3), setOf(1, 3), setOf(2))
            ),
            TcStringMapper.toRequest(parsed)
        )
    }

    @Test
    fun incompleteBuilderNamesFirstUnsetField() {
        val e = assertThrows(IncompleteBuilderException::class.java) {
            // Only the created time and CMP id are set. The message names ConsentRecordLastUpdated
            // even though language, version and other fields are unset too, so the builder reports
            // the first missing field in its own check order.
            TcStringBuilder().setConsentRecordCreated(Instant.ofEpochMilli(0)).setCmpId(1).build()
        }
        assertEquals("ConsentRecordLastUpdated is not initialized!", e.message)
    }
}
