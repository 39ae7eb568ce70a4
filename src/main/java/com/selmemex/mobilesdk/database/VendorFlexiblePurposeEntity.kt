/*
 * Links vendors to flexible purpose ids in vendor_flexible_purpose; VendorFlexiblePurposeDao reads
 * them back joined to purposes.
 */
package com.selmemex.mobilesdk.database

import androidx.room.Entity
import androidx.room.ForeignKey
import com.selmemex.mobilesdk.model.Vendor

/**
 *  VendorFlexiblePurpose Entity
 *
 *  One-to-many mapping between Vendor and FlexiblePurpose.
 */

@Entity(
  tableName   = "vendor_flexible_purpose",
  primaryKeys = [ "vendorId", "flexiblePurposeId" ],
  foreignKeys = [ ForeignKey( entity = Vendor::class, parentColumns = [ "id" ], childColumns = [ "vendorId" ], onDelete = ForeignKey.CASCADE ) ]
)

/**
 * flexiblePurposeId is matched against purposes.id, so ids with no purposes row are left out of
 * that query; deleting a vendor cascades here.
 */
internal class VendorFlexiblePurposeEntity( val vendorId: Int, val flexiblePurposeId: Int )
