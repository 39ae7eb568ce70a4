package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.database.VendorFeatureEntity

/**
 *  Vendor Feature DAO
 *
 *  Query vendor features from the database.
 */

@Dao
internal interface VendorFeatureDao
{
  //region Insert

  /**
   *  Insert all vendor features into the database.
   *
   *  @param vendorFeatures Vendor features.
   */

  @Insert( onConflict = OnConflictStrategy.REPLACE )
  suspend fun insertAll( vendorFeatures: List<VendorFeatureEntity> )
  //endregion

  //region Delete

  /** Delete all existing vendor features. */

  @Query( "DELETE FROM vendor_feature" )
  suspend fun deleteAll()
  //endregion

  //region Get

  /**
   *  Get all vendor's feature ids by vendor.
   *
   *  @param vendorId Vendor record id.
   *  @return List of feature ids.
   */

  @Query( "SELECT featureId FROM vendor_feature WHERE vendorId = :vendorId" )
  suspend fun getFeatureIds( vendorId: Int ): List<Int>?
  //endregion
}
