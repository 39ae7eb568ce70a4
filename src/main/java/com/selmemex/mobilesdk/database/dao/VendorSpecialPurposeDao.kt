package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.database.VendorSpecialPurposeEntity

/**
 *  Vendor Special Purpose DAO
 *
 *  Query vendor special purposes from the database.
 */

@Dao
internal interface VendorSpecialPurposeDao
{
  //region Insert

  /**
   *  Insert all vendor special purposes into the database.
   *
   *  @param vendorSpecialPurposes Vendor special purposes.
   */

  @Insert( onConflict = OnConflictStrategy.REPLACE )
  suspend fun insertAll( vendorSpecialPurposes: List<VendorSpecialPurposeEntity> )
  //endregion

  //region Delete

  /** Delete all existing vendor special purposes. */

  @Query( "DELETE FROM vendor_special_purpose" )
  suspend fun deleteAll()
  //endregion

  //region Get

  /**
   *  Get all vendor's special purpose ids by vendor.
   *
   *  @param vendorId Vendor record id.
   *  @return List of special purpose ids.
   */

  @Query( "SELECT special_purposes.id FROM special_purposes INNER JOIN vendor_special_purpose ON special_purposes.id = vendor_special_purpose.specialPurposeId WHERE vendor_special_purpose.vendorId = :vendorId" )
  suspend fun getSpecialPurposeIds( vendorId: Int ): List<Int>?
  //endregion
}
