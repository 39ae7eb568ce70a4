package com.selmemex.mobilesdk.tcstring.builder

import com.selmemex.mobilesdk.builder.vendors.VendorSegment
import com.selmemex.mobilesdk.tcstring.core.TcString
import com.selmemex.mobilesdk.tcstring.publishertc.PublisherTcSource

/**
 * Holds the encoded segments of a TC string.
 */
class EncodedConsent(
  val coreSegment: TcString,
  val allowedVendorsSegment: VendorSegment?,
  val disclosedVendorsSegment: VendorSegment?,
  val publisherTCSegment: PublisherTcSource?) {

  /**
   * The consent model of the string: its core segment.
   */
  fun toModel(): TcString = coreSegment
}
