/*
 * Links vendors to purpose ids in vendor_purpose; VendorPurposeDao stores these rows and lists one
 * vendor's purpose ids.
 */
package com.selmemex.mobilesdk.database

import androidx.room.Entity
import androidx.room.ForeignKey
import com.selmemex.mobilesdk.model.Vendor

/**
 *  VendorPurpose Entity
 *
 *  One-to-many mapping between Vendor and Purpose.
 */

@Entity(
  tableName   = "vendor_purpose",
  primaryKeys = [ "vendorId", "purposeId" ],
  foreignKeys = [ ForeignKey( entity = Vendor::class, parentColumns = [ "id" ], childColumns = [ "vendorId" ], onDelete = ForeignKey.CASCADE ) ]
)

/**
 * A repeated pair overwrites its row, and removing a vendor cascades here.
 */
internal class VendorPurposeEntity( val vendorId: Int, val purposeId: Int )
