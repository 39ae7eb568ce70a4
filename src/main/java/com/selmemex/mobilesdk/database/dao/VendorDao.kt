package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.model.Vendor

/**
 *  Vendor DAO
 *
 *  Query vendors from the database.
 */

@Dao
internal interface VendorDao
{
  //region Insert

  /**
   *  Insert all vendors into the database.
   *
   *  @param vendors Vendor list.
   */

  @Insert( onConflict = OnConflictStrategy.REPLACE )
  suspend fun insertAll( vendors: List<Vendor> )
  //endregion

  //region Delete

  /** Delete all existing vendors. */

  @Query( "DELETE FROM vendors" )
  suspend fun deleteAll()
  //endregion

  //region Get

  /**
   *  Get IDs of standard vendors (ie, IDs < 10000).
   *
   *  @return Vendor IDs.
   */

  @Query( "SELECT vendors.id FROM vendors WHERE vendors.id < 10000" )
  suspend fun getIds(): List<Int>?

  /** @return All vendors. */

  @Query( "SELECT * FROM vendors" )
  suspend fun getAll(): List<Vendor>?
  //endregion
}
