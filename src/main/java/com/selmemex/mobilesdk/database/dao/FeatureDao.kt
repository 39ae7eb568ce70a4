package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.model.Feature

/**
 *  Feature DAO
 *
 *  Create, read, update, & delete Feature records.
 */

@Dao
internal interface FeatureDao
{
  //region Insert

  /**
   *  Insert all features into the database.
   *
   *  @param features Feature items.
   */

  @Insert( onConflict = OnConflictStrategy.REPLACE )
  suspend fun insertAll( features: List<Feature> )
  //endregion

  //region Delete

  /** Delete all existing features. */

  @Query( "DELETE FROM features" )
  suspend fun deleteAll()
  //endregion

  //region Get

  /**
   *  Get all features.
   *
   *  @return List of Feature items.
   */

  @Query( "SELECT * FROM features" )
  suspend fun getAll(): List<Feature>?
  //endregion
}
