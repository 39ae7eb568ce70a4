/*
 * Links vendors to legIntPurpose ids in vendor_leg_int_purpose, which VendorLegIntPurposeDao
 * writes and reads per vendor.
 */
package com.selmemex.mobilesdk.database

import androidx.room.Entity
import androidx.room.ForeignKey
import com.selmemex.mobilesdk.model.Vendor

/**
 *  VendorLegIntPurpose Entity
 *
 *  One-to-many mapping between Vendor and LegIntPurpose.
 */

@Entity(
  tableName   = "vendor_leg_int_purpose",
  primaryKeys = [ "vendorId", "legIntPurposeId" ],
  foreignKeys = [ ForeignKey( entity = Vendor::class, parentColumns = [ "id" ], childColumns = [ "vendorId" ], onDelete = ForeignKey.CASCADE ) ]
)

/**
 * The two ids together form the key; deleting the vendors row deletes these rows too.
 */
internal class VendorLegIntPurposeEntity( val vendorId: Int, val legIntPurposeId: Int )
