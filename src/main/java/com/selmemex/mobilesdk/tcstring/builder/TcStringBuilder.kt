/*
 * Collects the fields of a version 2 TC string through chained setters, each returning the
 * builder, and encodes them bit by bit when build is called. build first checks that every
 * required field is set and throws IncompleteBuilderException naming the first missing one. It
 * then always encodes the core segment, and encodes the allowed vendors, disclosed vendors and
 * publisher TC segments only when their inputs were set. Each segment method sizes a ByteArray
 * from a computed bit count rounded up to whole bytes, wraps it in a BitWriter and writes fields
 * in a fixed order at a running bit position.
 */
package com.selmemex.mobilesdk.tcstring.builder

import com.selmemex.mobilesdk.builder.vendors.VendorSegmentData
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import com.selmemex.mobilesdk.tcstring.core.TcStringDecoder
import com.selmemex.mobilesdk.tcstring.publishertc.BitSetPublisherTcSource
import com.selmemex.mobilesdk.tcstring.publishertc.PublisherTCEntry
import com.selmemex.mobilesdk.util.Instant
import com.selmemex.mobilesdk.util.VendorBitEncoder
import com.selmemex.mobilesdk.util.VendorIdUtils

class TcStringBuilder {
  /**
   * Written as the first 6 bits of the core segment; it has no setter, so every built core segment
   * carries 2.
   */
  private val protocolVersion = 2
  /**
   * lateinit fields have no null state, so build uses isInitialized to detect a setter that was
   * never called; reading one unset would throw.
   */
  private lateinit var consentRecordCreated: Instant
  private lateinit var consentRecordLastUpdated: Instant
  /**
   * Nullable fields use null to mean not yet set; build rejects null in each of them except
   * allowedVendors, disclosedVendors and publisherTC.
   */
  private var cmpId: Int? = null
  private var cmpVersion: Int? = null
  private var consentScreenId: Int? = null
  private lateinit var consentLanguage: String
  private var vendorListVersion: Int? = null
  private var tcfPolicyVersion: Int? = null
  private var isServiceSpecific: Boolean? = null
  private var useNonStandardStacks: Boolean? = null
  private var specialFeaturesOptIn: Set<Int>? = null
  private var purposesConsent: Set<Int>? = null
  private var purposesLITransparency: Set<Int>? = null
  private var purposeOneTreatment: Boolean? = null
  private var publisherCountryCode: String? = null
  private var vendorsBitField: Set<Int>? = null
  private var vendorLegIntsBitField: Set<Int>? = null
  private var pubRestrictions: Set<PublisherRestrictionEntry>? = null
  /**
   * When left null, these two sets drop their optional segments instead of failing build.
   */
  private var disclosedVendors: Set<Int>? = null
  private var allowedVendors: Set<Int>? = null


  /**
   * Optional; when null, build returns no publisher TC segment.
   */
  private var publisherTC: PublisherTCEntry? = null

  /**
   * Defines the date the consent record has been created.
   * @param consentRecordCreated  A Instant object that keeps track of the time the consent has been created.
   */
  fun setConsentRecordCreated(consentRecordCreated: Instant): TcStringBuilder {
    this.consentRecordCreated = consentRecordCreated
    return this
  }

  /**
   * Defines the date the consent record was last updated.
   * @param consentRecordUpdated A Instant object that keeps track of the last time the consent was updated.
   */
  fun setConsentRecordLastUpdated(consentRecordUpdated: Instant): TcStringBuilder {
    consentRecordLastUpdated = consentRecordUpdated
    return this
  }

  /**
   * Defines the consent screen id.
   * @param consentScreenId the screen id.
   */
  fun setConsentScreenId(consentScreenId: Int): TcStringBuilder {
    this.consentScreenId = consentScreenId
    return this
  }

  /**
   * Defines the TCF policy version.
   * @param tcfPolicyVersion the version of the TCF.
   */
  fun setTcfPolicyVersion(tcfPolicyVersion: Int): TcStringBuilder {
    this.tcfPolicyVersion = tcfPolicyVersion
    return this
  }

  /**
   * Defines the version of the Global Vendor List.
   * @param vendorListVersion version of the global vendor list.
   */
  fun setVendorListVersion(vendorListVersion: Int): TcStringBuilder {
    this.vendorListVersion = vendorListVersion
    return this
  }

  /**
   * Contains the Vendors whose legitimate interest is established.
   * @param vendorsLegIntBitField Set of integers representing the vendor ids.
   */
  fun setVendorLegIntsBitField(vendorsLegIntBitField: Set<Int>): TcStringBuilder {
    vendorLegIntsBitField = vendorsLegIntBitField
    return this
  }

  /**
   * Defines the CMP ID.
   * @param cmpId the CMP ID.
   */
  fun setCmpId(cmpId: Int): TcStringBuilder {
    this.cmpId = cmpId
    return this
  }

  /**
   * Defines the version of the CMP.
   * @param cmpVersion the version of the CMP's UI.
   */
  fun setCmpVersion(cmpVersion: Int): TcStringBuilder {
    this.cmpVersion = cmpVersion
    return this
  }

  /**
   * Defines whether non-standard stacks are used.
   * @param useNonStandardStacks a boolean.
   */
  fun setUseNonStandardStacks(useNonStandardStacks: Boolean): TcStringBuilder {
    this.useNonStandardStacks = useNonStandardStacks
    return this
  }

  /**
   * Contains the Special Features for which the user gave opt-in.
   * @param specialFeaturesOptIn A set of integers containing the positive consents.
   */
  fun setSpecialFeaturesOptIn(specialFeaturesOptIn: Set<Int>): TcStringBuilder {
    this.specialFeaturesOptIn = specialFeaturesOptIn
    return this
  }

  /**
   * Contain the Vendors that the user gave consent for.
   * @param vendorsBitField A set of integers representing allowed the Vendors.
   */
  fun setVendorsBitField(vendorsBitField: Set<Int>): TcStringBuilder {
    this.vendorsBitField = vendorsBitField
    return this
  }

  /**
   * Optional. The allowed vendors segment is built only when this is set.
   * @param allowedVendors A set of integers representing the allowed Vendors.
   */
  fun setAllowedVendors(allowedVendors: Set<Int>): TcStringBuilder {
    this.allowedVendors = allowedVendors
    return this
  }

  /**
   * Optional. The disclosed vendors segment is built only when this is set.
   * @param disclosedVendors A set of integers representing the disclosed Vendors.
   */
  fun setDisclosedVendors(disclosedVendors: Set<Int>): TcStringBuilder {
    this.disclosedVendors = disclosedVendors
    return this
  }


  /**
   * Builds the allowed (false) or disclosed (true) vendors segment: 3-bit type, 16-bit max vendor
   * ID, one encoding flag bit, then the vendor data.
   */
  private fun buildVendorSegment(isDisclosedVendorsSegment: Boolean): VendorSegmentData {
    val codec = VendorIdUtils.VendorIdCodec
    // build calls this only after checking that the chosen set is non-null, so the !! operators in
    // this method rely on that call order.
    val vendorsBitField = if (isDisclosedVendorsSegment) disclosedVendors else allowedVendors
    val ranges = codec.toVendorRanges(vendorsBitField!!)

    // The same bit length is passed to rangeEncodingFlag below, so sizing and the encoding choice
    // both work from one value.
    val bitLengthForVendorSegment =
      VendorBitEncoder.computeBitsLength(if (isDisclosedVendorsSegment) disclosedVendors!! else allowedVendors!!, ranges)
    // Segment Type Field size + Max Vendor ID size + EncodingType size.
    val totalSize = 3 + 16 + 1 + bitLengthForVendorSegment
    // Rounds bits up to whole bytes: a vendor bit length of 30 gives totalSize 50, and 50 / 8 is 6
    // with a remainder, so 7 bytes.
    val segmentSize = if (totalSize % 8 == 0) totalSize / 8 else totalSize / 8 + 1
    val encodedValues = ByteArray(segmentSize)
    val bitWriter = BitWriter(encodedValues)
    var startBitPosition = 0

    // The 3-bit type is the enum ordinal, so reordering SegmentType entries changes the encoded
    // value.
    bitWriter.writeBits(
      bitStartIdx = startBitPosition,
      totalNumberOfBits = 3,
      value = (if (isDisclosedVendorsSegment) SegmentType.DISCLOSED_VENDORS else SegmentType.ALLOWED_VENDORS).ordinal
    )

    startBitPosition += 3
    // An empty set has no maximum, so the 16-bit field gets 0.
    val maxVendorId =
      if (isDisclosedVendorsSegment) {
        disclosedVendors?.maxOrNull() ?: 0
      } else {
        allowedVendors?.maxOrNull() ?: 0
      }

    bitWriter.writeBits(
      bitStartIdx = startBitPosition,
      totalNumberOfBits = 16,
      value = maxVendorId
    )

    startBitPosition += 16

    // Range encoding when the flag says so, plain bit field otherwise.
    if (codec.rangeEncodingFlag(
        (if (isDisclosedVendorsSegment) disclosedVendors else allowedVendors)!!,
        bitLengthForVendorSegment
      ) == 1) {
      // The flag sits at offset 19, right after the 3 type bits and 16 max-ID bits, and the vendor
      // data starts one bit later; the encoder's returned position is not used because nothing
      // follows in this segment.
      bitWriter.setBit(bitPosition = startBitPosition)
      VendorBitEncoder.encodeRanges(
        bitWriter = bitWriter,
        startingBit = startBitPosition + 1,
        vendorIdRanges = ranges
      )
    } else {
      bitWriter.clearBit(bitPosition = startBitPosition)
      VendorBitEncoder.encodeVendorBits(
        bitWriter = bitWriter,
        startingBit = startBitPosition + 1,
        vendorIds = (if (isDisclosedVendorsSegment) disclosedVendors else allowedVendors)!!
      )
    }

    return VendorSegmentData(
      bitWriter
    )
  }

  /**
   * Defines the consent language.
   * @param consentLanguage the language.
   */
  fun setConsentLanguage(consentLanguage: String): TcStringBuilder {
    this.consentLanguage = consentLanguage
    return this
  }

  /**
   *  Contains the positive consents of the user.
   *  @param purposesConsent A set of integers containing the positive consents.
   */
  fun setPurposesConsent(purposesConsent: Set<Int>): TcStringBuilder {
    this.purposesConsent = purposesConsent
    return this
  }

  /**
   * Contains the Purposes which the user has been told have been established using a legitimate interest.
   * @param purposesLITransparency A Set of integers containing the “Yes” responses of the users.
   */
  fun setPurposesLITransparency(purposesLITransparency: Set<Int>): TcStringBuilder {
    this.purposesLITransparency = purposesLITransparency
    return this
  }


  /**
   * Fields missing from publisherTC are either left unwritten or counted as 0 custom purposes.
   */
  private fun buildPublisherTCSegment(): BitSetPublisherTcSource {
    // 3 type bits, 24 purpose consent bits, 24 purpose legitimate interest bits, a 6-bit custom
    // count, then two bits per custom purpose; 3 custom purposes give 57 + 6 = 63 bits, rounded up
    // to 8 bytes.
    val totalSize = 3 + 24 + 24 + 6 + (publisherTC?.numOfCustomPurposes ?: 0) * 2
    val segmentSize = if (totalSize % 8 == 0) totalSize / 8 else totalSize / 8 + 1

    val encodedValues = ByteArray(segmentSize)
    val bitWriter = BitWriter(encodedValues)
    var startBitPosition = 0

    bitWriter.writeBits(
      bitStartIdx = startBitPosition,
      totalNumberOfBits = 3,
      value = SegmentType.PUBLISHER_TC.ordinal
    )
    startBitPosition += 3

    // When a purpose set is null, its 24 bits are not written and stay as they are in the new
    // zero-filled array, but the position still advances by 24.
    if (publisherTC?.pubPurposes != null) {
      // Purpose ID n maps to bit offset n - 1, so IDs outside 1..24 are ignored; {1, 3} sets the
      // first and third bits.
      for (purpose in 0 until 24) {
        if (publisherTC?.pubPurposes!!.contains(purpose + 1)) {
          bitWriter.setBit(bitPosition = startBitPosition + purpose)
        } else {
          bitWriter.clearBit(bitPosition = startBitPosition + purpose)
        }
      }
    }
    startBitPosition += 24
    if (publisherTC?.pubPurposesLI != null) {
      for (purpose in 0 until 24) {
        if (publisherTC?.pubPurposesLI!!.contains(purpose + 1)) {
          bitWriter.setBit(bitPosition = startBitPosition + purpose)
        } else {
          bitWriter.clearBit(bitPosition = startBitPosition + purpose)
        }
      }
    }
    startBitPosition += 24


    // The count is written in 6 bits and also limits both custom loops, so only custom IDs
    // 1..count are encoded.
    val customPurposes = publisherTC?.numOfCustomPurposes ?: 0
    bitWriter.writeBits(
      bitStartIdx = startBitPosition,
      totalNumberOfBits = 6,
      value = customPurposes
    )
    startBitPosition += 6

    // These loops advance the position once per written bit, so when both sets are present the
    // legitimate interest bits follow directly after the custom consent bits.
    if (publisherTC?.pubCustomPurposes != null) {
      for (purpose in 0 until customPurposes) {
        if (publisherTC?.pubCustomPurposes!!.contains(purpose + 1)) {
          bitWriter.setBit(bitPosition = startBitPosition++)
        } else {
          bitWriter.clearBit(bitPosition = startBitPosition++)
        }
      }
    }
    if (publisherTC?.pubCustomPurposesLI != null) {
      for (purpose in 0 until customPurposes) {
        if (publisherTC?.pubCustomPurposesLI!!.contains(purpose + 1)) {
          bitWriter.setBit(bitPosition = startBitPosition++)
        } else {
          bitWriter.clearBit(bitPosition = startBitPosition++)
        }
      }
    }
    return BitSetPublisherTcSource(bitWriter)
  }

  /**
   *  Sets if the TC string is applicable only for a specific service.
   *  @param isServiceSpecific a boolean.
   */
  fun setServiceSpecific(isServiceSpecific: Boolean): TcStringBuilder {
    this.isServiceSpecific = isServiceSpecific
    return this
  }


  /**
   * Defines the Purpose One treatment flag.
   * @param purposeOneTreatment a boolean.
   */
  fun setPurposeOneTreatment(purposeOneTreatment: Boolean): TcStringBuilder {
    this.purposeOneTreatment = purposeOneTreatment
    return this
  }

  /**
   * Sets publisher restrictions.
   * @param restrictions A PublisherRestrictionEntry Set.
   */
  fun setPubRestrictions(restrictions: Set<PublisherRestrictionEntry>): TcStringBuilder {
    // Required by build even when there are none: an empty set passes the check and encodes a
    // restriction count of 0.
    pubRestrictions = restrictions
    return this
  }

  /**
   * Defines the country code.
   * @param publisherCountryCode the publisher's country code.
   *  */
  fun setPublisherCountryCode(publisherCountryCode: String?): TcStringBuilder {
    // Accepts null, but build still throws if the code is null when it runs.
    this.publisherCountryCode = publisherCountryCode
    return this
  }


  /**
   * Writes every core field at a running bit position, so each field's offset depends on the
   * widths of all fields written before it.
   */
  private fun buildCoreSegment(): TcStringDecoder {
    val codec = VendorIdUtils.VendorIdCodec

    // Runs only after build's null checks, so these !! operators hold; the ranges are computed
    // once and reused for sizing and encoding.
    val vendorsConsentRanges = codec.toVendorRanges(vendorsBitField!!)
    val vendorsLegIntRanges = codec.toVendorRanges(vendorLegIntsBitField!!)

    val vendorsSegmentSize = VendorBitEncoder.computeBitsLength(vendorsBitField!!, ranges = vendorsConsentRanges)
    val vendorsLegIntsSegmentSize = VendorBitEncoder.computeBitsLength(vendorLegIntsBitField!!, ranges = vendorsLegIntRanges)
    val pubRestrictionsSize = VendorBitEncoder.computeRestrictionsSize(pubRestrictions)

    // 230 covers 213 bits of fixed fields from version through country code, plus the 16-bit max
    // vendor ID and flag bit of the consent vendor section; 16 + 1 is the same header for the
    // legitimate interest vendor section.
    val totalSize = 230 + 16 + 1 + vendorsSegmentSize + vendorsLegIntsSegmentSize + pubRestrictionsSize
    val segmentSize = if (totalSize % 8 == 0) totalSize / 8 else totalSize / 8 + 1

    val encodedValues = ByteArray(segmentSize)
    val bitWriter = BitWriter(encodedValues)
    var startBitPosition = 0
    bitWriter.writeBits(
      bitStartIdx = startBitPosition,
      totalNumberOfBits = 6,
      value = protocolVersion
    )
    startBitPosition += 6

    // The widths of the fixed fields written from here through the country code must still add up
    // to 213, or the buffer size computed above no longer matches what is written.
    bitWriter.writeBits(
      bitStartIdx = startBitPosition,
      totalNumberOfBits = 36,
      value = consentRecordCreated
    )
    startBitPosition += 36
    bitWriter.writeBits(
      bitStartIdx = startBitPosition,
      totalNumberOfBits = 36,
      value = consentRecordLastUpdated
    )

    startBitPosition += 36
    bitWriter.writeBits(
      bitStartIdx = startBitPosition,
      totalNumberOfBits = 12,
      value = cmpId!!
    )

    startBitPosition += 12
    bitWriter.writeBits(
      bitStartIdx = startBitPosition,
      totalNumberOfBits = 12,
      value = cmpVersion!!
    )

    startBitPosition += 12
    bitWriter.writeBits(
      bitStartIdx = startBitPosition,
      totalNumberOfBits = 6,
      value = consentScreenId!!
    )

    startBitPosition += 6
    bitWriter.writeBits(
      bitStartIdx = startBitPosition,
      totalNumberOfBits = 12,
      value = consentLanguage
    )
    startBitPosition += 12
    bitWriter.writeBits(
      bitStartIdx = startBitPosition,
      totalNumberOfBits = 12,
      value = vendorListVersion!!
    )
    startBitPosition += 12
    bitWriter.writeBits(
      bitStartIdx = startBitPosition,
      totalNumberOfBits = 6,
      value = tcfPolicyVersion!!
    )
    startBitPosition += 6
    // From here on, single flags and bit fields use startBitPosition++, which writes a bit and
    // advances in one step.
    if (isServiceSpecific!!) {
      bitWriter.setBit(bitPosition = startBitPosition++)
    } else {
      bitWriter.clearBit(bitPosition = startBitPosition++)
    }

    if (useNonStandardStacks!!) {
      bitWriter.setBit(bitPosition = startBitPosition++)
    } else {
      bitWriter.clearBit(bitPosition = startBitPosition++)
    }

    // Special feature ID n goes to bit n - 1 of 12; IDs above 12 are dropped.
    for (specialFeature in 0 until 12) {
      if (specialFeaturesOptIn!!.contains(specialFeature + 1)) {
        bitWriter.setBit(bitPosition = startBitPosition++)
      } else {
        bitWriter.clearBit(bitPosition = startBitPosition++)
      }
    }


    // Purpose consents take 24 bits with ID n at bit n - 1; {2} gives one 0, then a 1, then 22
    // zeros.
    for (purpose in 0 until 24) {
      if (purposesConsent!!.contains(purpose + 1)) {
        bitWriter.setBit(bitPosition = startBitPosition++)
      } else {
        bitWriter.clearBit(bitPosition = startBitPosition++)
      }
    }

    for (purpose in 0 until 24) {
      if (purposesLITransparency!!.contains(purpose + 1)) {
        bitWriter.setBit(bitPosition = startBitPosition++)
      } else {
        bitWriter.clearBit(bitPosition = startBitPosition++)
      }
    }

    if (purposeOneTreatment!!) {
      bitWriter.setBit(bitPosition = startBitPosition++)
    } else {
      bitWriter.clearBit(bitPosition = startBitPosition++)
    }


    bitWriter.writeBits(
      bitStartIdx = startBitPosition,
      totalNumberOfBits = 12,
      value = publisherCountryCode
    )

    startBitPosition += 12

    // Max vendor ID of the consent set, 0 when the set is empty.
    bitWriter.writeBits(
      bitStartIdx = startBitPosition,
      totalNumberOfBits = 16,
      value = vendorsBitField?.maxOrNull() ?: 0
    )

    startBitPosition += 16

    // When rangeEncodingFlag returns 1 for this set and its computed length, the flag bit is set
    // and ranges follow; otherwise the flag is cleared and a per-vendor bit field follows.
    if (codec.rangeEncodingFlag(vendorsBitField!!, vendorsSegmentSize) == 1) {
      bitWriter.setBit(bitPosition = startBitPosition)
      // Both encoders return the next free bit, which becomes the start of the legitimate interest
      // section, because this section's width is known only after encoding.
      startBitPosition = VendorBitEncoder.encodeRanges(
        bitWriter = bitWriter,
        startingBit = startBitPosition + 1,
        vendorIdRanges = vendorsConsentRanges
      )
    } else {
      bitWriter.clearBit(bitPosition = startBitPosition)
      startBitPosition = VendorBitEncoder.encodeVendorBits(
        bitWriter = bitWriter,
        startingBit = startBitPosition + 1,
        vendorIds = vendorsBitField!!
      )
    }

    // Same layout as the consent vendors: 16-bit max ID (0 when empty), a flag bit, then ranges or
    // bits.
    bitWriter.writeBits(
      bitStartIdx = startBitPosition,
      totalNumberOfBits = 16,
      value = vendorLegIntsBitField?.maxOrNull() ?: 0
    )

    startBitPosition += 16

    if (codec.rangeEncodingFlag(vendorLegIntsBitField!!, vendorsLegIntsSegmentSize) == 1) {
      bitWriter.setBit(bitPosition = startBitPosition)
      startBitPosition = VendorBitEncoder.encodeRanges(
        bitWriter = bitWriter,
        startingBit = startBitPosition + 1,
        vendorIdRanges = vendorsLegIntRanges
      )
    } else {
      bitWriter.clearBit(bitPosition = startBitPosition)
      startBitPosition = VendorBitEncoder.encodeVendorBits(
        bitWriter = bitWriter,
        startingBit = startBitPosition + 1,
        vendorIds = vendorLegIntsBitField!!
      )
    }

    // 12-bit count of restriction entries, followed by each entry in the set's iteration order.
    bitWriter.writeBits(
      bitStartIdx = startBitPosition,
      totalNumberOfBits = 12,
      value = pubRestrictions?.size ?: 0
    )


    startBitPosition += 12

    // Each entry has a 6-bit purpose ID and a 2-bit restriction type, then its vendors as ranges
    // with no flag bit before them; null fields fall back to 0 or an empty vendor set.
    pubRestrictions?.forEach { pubRestrictionEntry ->
        bitWriter.writeBits(
          bitStartIdx = startBitPosition,
          totalNumberOfBits = 6,
          value = pubRestrictionEntry?.purposeId ?: 0
        )
        startBitPosition += 6

        bitWriter.writeBits(
          bitStartIdx = startBitPosition,
          totalNumberOfBits = 2,
          value = pubRestrictionEntry?.restrictionType ?: 0
        )
      startBitPosition += 2
      val compactedRanges = codec.toVendorRanges(pubRestrictionEntry?.vendors ?: emptySet())
      // The returned position becomes the start of the next entry.
      startBitPosition = VendorBitEncoder.encodeRanges(
        bitWriter = bitWriter,
        startingBit = startBitPosition,
        vendorIdRanges = compactedRanges
      )
    }

    return TcStringDecoder(
      bitWriter
    )
  }

  /**
   * Optional; without it, build returns no publisher TC segment.
   */
  fun setPublisherTC(publisherTC: PublisherTCEntry): TcStringBuilder {
    this.publisherTC = publisherTC
    return this
  }

  /**
   * Builds Encoded Consent Instance.
   * @throws IncompleteBuilderException Exception if one of the parameters have not been initialized.
   * @return An Encoded Consent.
   * */
  fun build(): EncodedConsent {

    // The checks run in a fixed order and stop at the first missing field, so the message names
    // only that field.
    if (!this::consentRecordCreated.isInitialized) {
      throw IncompleteBuilderException("ConsentRecordCreated is not initialized!")
    }
    if (!this::consentRecordLastUpdated.isInitialized) {
      throw IncompleteBuilderException("ConsentRecordLastUpdated is not initialized!")
    }
    if (!this::consentLanguage.isInitialized) {
      throw IncompleteBuilderException("ConsentLanguage is not initialized!")
    }
    if (cmpId == null) {
      throw IncompleteBuilderException("cmpID is not initialized!")
    }
    if (cmpVersion == null) {
      throw IncompleteBuilderException("cmpVersion is not initialized!")
    }
    if (consentScreenId == null) {
      throw IncompleteBuilderException("consentScreenID is not initialized!")
    }
    if (vendorListVersion  == null) {
      throw IncompleteBuilderException("vendorListVersion is not initialized!")
    }
    if (tcfPolicyVersion == null) {
      throw IncompleteBuilderException("tcfPolicyVersion is not initialized!")
    }
    if (useNonStandardStacks == null) {
      throw IncompleteBuilderException("useNonStandardStacks is not initialized!")
    }
    if (specialFeaturesOptIn == null) {
      throw IncompleteBuilderException("specialFeaturesOptIn is not initialized!")
    }
    if (purposesConsent == null) {
      throw IncompleteBuilderException("purposesConsent is not initialized!")
    }
    if (purposesLITransparency == null) {
      throw IncompleteBuilderException("purposesLITransparency is not initialized!")
    }
    if (isServiceSpecific == null) {
      throw IncompleteBuilderException("isServiceSpecific is not initialized!")
    }
    if (purposeOneTreatment == null) {
      throw IncompleteBuilderException("purposeOneTreatment is not initialized!")
    }
    if (publisherCountryCode == null) {
      throw IncompleteBuilderException("publisherCountryCode is not initialized!")
    }
    if (vendorsBitField == null) {
      throw IncompleteBuilderException("vendorsBitField is not initialized!")
    }

    if (vendorLegIntsBitField == null) {
      throw IncompleteBuilderException("vendorLegIntsBitField is not initialized!")
    }
    if (pubRestrictions == null) {
      throw IncompleteBuilderException("pubRestrictions is not initialized!")
    }


    // The core segment is always built; each optional segment is built only when its input was
    // set. Builder state is not reset, so calling build again re-encodes the current fields.
    return EncodedConsent(
      coreSegment = buildCoreSegment(),
      allowedVendorsSegment = if (allowedVendors !== null) buildVendorSegment(false) else null,
      disclosedVendorsSegment = if (disclosedVendors !== null) buildVendorSegment(true) else null,
      publisherTCSegment = if (publisherTC !== null) {
        buildPublisherTCSegment()
      } else {
        null
      }
    )
  }
}
