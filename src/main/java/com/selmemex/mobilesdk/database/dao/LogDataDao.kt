package com.selmemex.mobilesdk.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selmemex.mobilesdk.model.LogData

/**
 *  Log Data DAO
 *
 *  Create, read, update, & delete LogData records.
 */

@Dao
internal interface LogDataDao
{
  /**
   *  Insert an item into the database.
   *
   *  @param item LogData item.
   */

  @Insert( onConflict = OnConflictStrategy.REPLACE )
  suspend fun insert( item: LogData ): Long

  /** Delete an existing item. */

  @Delete
  suspend fun delete( item: LogData )

  /**
   *  Get all items.
   *
   *  @return List of LogData items.
   */

  @Query( "SELECT * FROM log_data" )
  suspend fun getAll(): List<LogData>?
}
