/*
 * Links vendors to special purpose ids in vendor_special_purpose; VendorSpecialPurposeDao reads
 * them through a join with special_purposes.
 */
package com.selmemex.mobilesdk.database

import androidx.room.Entity
import androidx.room.ForeignKey
import com.selmemex.mobilesdk.model.Vendor

/**
 *  VendorSpecialPurpose Entity
 *
 *  One-to-many mapping between Vendor and SpecialPurpose.
 */

@Entity(
  tableName   = "vendor_special_purpose",
  primaryKeys = [ "vendorId", "specialPurposeId" ],
  foreignKeys = [ ForeignKey( entity = Vendor::class, parentColumns = [ "id" ], childColumns = [ "vendorId" ], onDelete = ForeignKey.CASCADE ) ]
)

/**
 * Ids without a matching special_purposes row drop out of that join; rows cascade away with their
 * vendor.
 */
internal class VendorSpecialPurposeEntity( val vendorId: Int, val specialPurposeId: Int )
