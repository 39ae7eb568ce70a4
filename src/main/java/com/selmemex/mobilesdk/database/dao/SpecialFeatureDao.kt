package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.model.SpecialFeature

/**
 *  Special Feature DAO
 *
 *  Create, read, update, & delete Special Feature records.
 */

@Dao
internal interface SpecialFeatureDao
{
  //region Insert

  /**
   *  Insert all special features into the database.
   *
   *  @param specialFeatures Special Feature items.
   */

  @Insert( onConflict = OnConflictStrategy.REPLACE )
  suspend fun insertAll( specialFeatures: List<SpecialFeature> )
  //endregion

  //region Delete

  /** Delete all existing special features. */

  @Query( "DELETE FROM special_features" )
  suspend fun deleteAll()
  //endregion

  //region Get

  /**
   *  Get all special features.
   *
   *  @return List of Special Feature items.
   */

  @Query( "SELECT * FROM special_features" )
  suspend fun getAll(): List<SpecialFeature>?
  //endregion
}
