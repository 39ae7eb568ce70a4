package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.database.VendorSpecialFeatureEntity

/**
 *  Vendor Special Feature DAO
 *
 *  Query vendor special features from the database.
 */

@Dao
internal interface VendorSpecialFeatureDao
{
  //region Insert

  /**
   *  Insert all vendor special features into the database.
   *
   *  @param vendorSpecialFeatures Vendor special features.
   */

  @Insert( onConflict = OnConflictStrategy.REPLACE )
  suspend fun insertAll( vendorSpecialFeatures: List<VendorSpecialFeatureEntity> )
  //endregion

  //region Delete

  /** Delete all existing vendor special features. */

  @Query( "DELETE FROM vendor_special_feature" )
  suspend fun deleteAll()
  //endregion

  //region Get

  /**
   *  Get all vendor's special feature ids by vendor.
   *
   *  @param vendorId Vendor record id.
   *  @return List of special feature ids.
   */

  @Query( "SELECT specialFeatureId FROM vendor_special_feature WHERE vendorId = :vendorId" )
  suspend fun getSpecialFeatureIds( vendorId: Int ): List<Int>?
  //endregion
}
