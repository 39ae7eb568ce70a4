package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.model.VendorList

/**
 *  Vendor List DAO
 *
 *  Create, read, update, & delete VendorList records.
 */

@Dao
internal interface VendorListDao
{
  //region Insert

  /**
   *  Insert a vendor list into the database.
   *
   *  @param vendorList Vendor list.
   */

  @Insert( onConflict = OnConflictStrategy.REPLACE )
  suspend fun insert( vendorList: VendorList )
  //endregion

  //region Delete

  /** Delete all existing vendor lists. */

  @Query( "DELETE FROM vendor_list" )
  suspend fun deleteAll()
  //endregion

  //region Get

  /**
   *  Get vendor lists.
   *
   *  @return Vendor list items.
   */

  @Query( "SELECT * FROM vendor_list" )
  suspend fun getAll(): List<VendorList>?
  //endregion
}
