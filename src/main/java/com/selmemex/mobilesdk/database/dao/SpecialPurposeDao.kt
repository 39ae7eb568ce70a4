package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.model.SpecialPurpose

/**
 *  Special Purpose DAO
 *
 *  Create, read, update, & delete Special Purpose records.
 */

@Dao
internal interface SpecialPurposeDao
{
  //region Insert

  /**
   *  Insert all special purposes into the database.
   *
   *  @param specialPurposes Special Purpose items.
   */

  @Insert( onConflict = OnConflictStrategy.REPLACE )
  suspend fun insertAll( specialPurposes: List<SpecialPurpose> )
  //endregion

  //region Delete

  /** Delete all existing special purposes. */

  @Query( "DELETE FROM special_purposes" )
  suspend fun deleteAll()
  //endregion

  //region Get

  /**
   *  Get all special purposes.
   *
   *  @return List of Special Purpose items.
   */

  @Query( "SELECT * FROM special_purposes" )
  suspend fun getAll(): List<SpecialPurpose>?
  //endregion
}
