package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.model.Purpose

/**
 *  Purpose DAO
 *
 *  Create, read, update, & delete Purpose records.
 */

@Dao
internal interface PurposeDao
{
  //region Insert

  /**
   *  Insert all purposes into the database.
   *
   *  @param purposes Purpose items.
   */

  @Insert( onConflict = OnConflictStrategy.REPLACE )
  suspend fun insertAll( purposes: List<Purpose> )
  //endregion

  //region Delete

  /** Delete all existing purposes. */

  @Query( "DELETE FROM purposes" )
  suspend fun deleteAll()
  //endregion

  //region Get

  /**
   *  Get all purposes.
   *
   *  @return List of Purpose items.
   */

  @Query( "SELECT * FROM purposes" )
  suspend fun getAll(): List<Purpose>?
  //endregion
}
