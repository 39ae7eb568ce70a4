/*
 * Links vendors to feature ids in vendor_feature, which VendorFeatureDao fills and reads per
 * vendor.
 */
package com.selmemex.mobilesdk.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.TypeConverters
import com.selmemex.mobilesdk.model.Vendor

/**
 *  VendorFeature Entity
 *
 *  One-to-many mapping between Vendor and Feature.
 */

@Entity(
  tableName   = "vendor_feature",
  primaryKeys = [ "vendorId", "featureId" ],
  foreignKeys = [ ForeignKey( entity = Vendor::class, parentColumns = [ "id" ], childColumns = [ "vendorId" ], onDelete = ForeignKey.CASCADE ) ]
)

/**
 * Each vendor and feature pair is stored once, and these rows are deleted when their vendors row
 * is deleted.
 */
@TypeConverters( TranslationMapConverter::class )
internal class VendorFeatureEntity( val vendorId: Int, val featureId: Int )
