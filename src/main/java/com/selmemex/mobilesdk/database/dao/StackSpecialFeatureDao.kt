package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.database.StackSpecialFeatureEntity

/**
 *  Stack Special Feature DAO
 *
 *  Query stack special features from the database.
 */

@Dao
internal interface StackSpecialFeatureDao
{
  //region Insert

  /**
   *  Insert all stack special feature ids into the database.
   *
   *  @param stackSpecialFeatures Stack special feature items.
   */

  @Insert( onConflict = OnConflictStrategy.REPLACE )
  suspend fun insertAll( stackSpecialFeatures: List<StackSpecialFeatureEntity> )
  //endregion

  //region Delete

  /** Delete all existing stack special features. */

  @Query( "DELETE FROM stack_special_feature" )
  suspend fun deleteAll()
  //endregion

  //region Get

  /**
   *  Get all stack's special feature ids by stack.
   *
   *  @param stackId Stack record id.
   *  @return List of special feature ids.
   */

  @Query( "SELECT specialFeatureId FROM stack_special_feature WHERE stackId = :stackId" )
  suspend fun getSpecialFeatureIds( stackId: Int ): List<Int>?
  //endregion
}
