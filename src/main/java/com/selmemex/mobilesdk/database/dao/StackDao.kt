package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.model.Stack

/**
 *  Stack DAO
 *
 *  Create, read, update, & delete Stack records.
 */

@Dao
internal interface StackDao
{
  //region Insert

  /**
   *  Insert all stacks into the database.
   *
   *  @param stacks Stack items.
   */

  @Insert( onConflict = OnConflictStrategy.REPLACE )
  suspend fun insertAll( stacks: List<Stack> )
  //endregion

  //region Delete

  /** Delete all existing stacks. */

  @Query( "DELETE FROM stacks" )
  suspend fun deleteAll()
  //endregion

  //region Get

  /**
   *  Get all stacks.
   *
   *  @return List of Stack items.
   */

  @Query( "SELECT * FROM stacks" )
  suspend fun getAll(): List<Stack>?
  //endregion
}
