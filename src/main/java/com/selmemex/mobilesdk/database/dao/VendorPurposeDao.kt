package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.database.VendorPurposeEntity

/**
 *  Vendor Purpose DAO
 *
 *  Query vendor purposes from the database.
 */

@Dao
internal interface VendorPurposeDao
{
  //region Insert

  /**
   *  Insert all vendor purposes into the database.
   *
   *  @param vendorPurposes Vendor purposes.
   */

  @Insert( onConflict = OnConflictStrategy.REPLACE )
  suspend fun insertAll( vendorPurposes: List<VendorPurposeEntity> )
  //endregion

  //region Delete

  /** Delete all existing vendor purposes. */

  @Query( "DELETE FROM vendor_purpose" )
  suspend fun deleteAll()
  //endregion

  //region Get

  /**
   *  Get all vendor purpose ids by vendor.
   *
   *  @param vendorId Vendor record id.
   *  @return List of purpose ids.
   */

  @Query( "SELECT purposeId FROM vendor_purpose WHERE vendorId = :vendorId" )
  suspend fun getPurposeIds( vendorId: Int ): List<Int>?
  //endregion
}
