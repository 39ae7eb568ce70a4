package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.database.VendorFlexiblePurposeEntity

/**
 *  Vendor Flexible Purpose DAO
 *
 *  Query vendor flexible purposes from the database.
 */

@Dao
internal interface VendorFlexiblePurposeDao
{
  //region Insert

  /**
   *  Insert all vendor flexible purposes into the database.
   *
   *  @param vendorFlexiblePurposes Vendor flexible purposes.
   */

  @Insert( onConflict = OnConflictStrategy.REPLACE )
  suspend fun insertAll( vendorFlexiblePurposes: List<VendorFlexiblePurposeEntity> )
  //endregion

  //region Delete

  /** Delete all existing vendor flexible purposes. */

  @Query( "DELETE FROM vendor_flexible_purpose" )
  suspend fun deleteAll()
  //endregion

  //region Get

  /**
   *  Get all vendor's flexible purpose ids by vendor.
   *
   *  @param vendorId Vendor record id.
   *  @return List of flexible purpose ids.
   */

  @Query( "SELECT purposes.id FROM purposes INNER JOIN vendor_flexible_purpose ON purposes.id = vendor_flexible_purpose.flexiblePurposeId WHERE vendor_flexible_purpose.vendorId = :vendorId" )
  suspend fun getFlexiblePurposeIds( vendorId: Int ): List<Int>?
  //endregion
}
