/*
 * Links vendors to special feature ids in vendor_special_feature, which VendorSpecialFeatureDao
 * fills and queries per vendor.
 */
package com.selmemex.mobilesdk.database

import androidx.room.Entity
import androidx.room.ForeignKey
import com.selmemex.mobilesdk.model.Vendor

/**
 *  VendorSpecialFeature Entity
 *
 *  One-to-many mapping between Vendor and SpecialFeature.
 */

@Entity(
  tableName   = "vendor_special_feature",
  primaryKeys = [ "vendorId", "specialFeatureId" ],
  foreignKeys = [ ForeignKey( entity = Vendor::class, parentColumns = [ "id" ], childColumns = [ "vendorId" ], onDelete = ForeignKey.CASCADE ) ]
)

/**
 * vendorId is the only foreign key, so deleting a vendor removes its rows; each pair is kept once.
 */
internal class VendorSpecialFeatureEntity( val vendorId: Int, val specialFeatureId: Int )
