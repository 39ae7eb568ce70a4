package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.database.VendorLegIntPurposeEntity

/**
 *  Vendor Leg Int Purpose DAO
 *
 *  Query vendor legIntPurposes from the database.
 */

@Dao
internal interface VendorLegIntPurposeDao
{
  //region Insert

  /**
   *  Insert all vendor legIntPurposes into the database.
   *
   *  @param vendorLegIntPurposes Vendor legIntPurposes.
   */

  @Insert( onConflict = OnConflictStrategy.REPLACE )
  suspend fun insertAll( vendorLegIntPurposes: List<VendorLegIntPurposeEntity> )
  //endregion

  //region Delete

  /** Delete all existing vendor legIntPurposes. */

  @Query( "DELETE FROM vendor_leg_int_purpose" )
  suspend fun deleteAll()
  //endregion

  //region Get

  /**
   *  Get all vendor's legIntPurpose ids by vendor.
   *
   *  @param vendorId Vendor record id.
   *  @return List of legIntPurpose ids.
   */

  @Query( "SELECT legIntPurposeId FROM vendor_leg_int_purpose WHERE vendorId = :vendorId" )
  suspend fun getLegIntPurposeIds( vendorId: Int ): List<Int>?
  //endregion
}
