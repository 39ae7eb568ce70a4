package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.database.StackPurposeEntity

/**
 *  Stack Purpose DAO
 *
 *  Query stack purposes from the database.
 */

@Dao
internal interface StackPurposeDao
{
  //region Insert

  /**
   *  Insert all stack purposes into the database.
   *
   *  @param stackPurposes Stack purposes.
   */

  @Insert( onConflict = OnConflictStrategy.REPLACE )
  suspend fun insertAll( stackPurposes: List<StackPurposeEntity> )
  //endregion

  //region Delete

  /** Delete all existing stack purposes. */

  @Query( "DELETE FROM stack_purpose" )
  suspend fun deleteAll()
  //endregion

  //region Get

  /**
   *  Get all stack purpose ids by stack.
   *
   *  @param stackId Stack record id.
   *  @return List of stack purpose ids.
   */

  @Query( "SELECT purposeId FROM stack_purpose WHERE stackId = :stackId" )
  suspend fun getPurposeIds( stackId: Int ): List<Int>?
  //endregion
}
