/*
 * Links stacks to special feature ids in stack_special_feature; StackSpecialFeatureDao inserts
 * these rows and returns the ids for one stack.
 */
package com.selmemex.mobilesdk.database

import androidx.room.Entity
import androidx.room.ForeignKey
import com.selmemex.mobilesdk.model.Stack

/**
 *  StackSpecialFeature Entity
 *
 *  One-to-many mapping between Stack and SpecialFeature.
 */

@Entity(
  tableName   = "stack_special_feature",
  primaryKeys = [ "stackId", "specialFeatureId" ],
  foreignKeys = [ ForeignKey( entity = Stack::class, parentColumns = [ "id" ], childColumns = [ "stackId" ], onDelete = ForeignKey.CASCADE ) ]
)

/**
 * The id pair is the key, so a repeated pair replaces the old row; deleting its stack removes it.
 */
internal class StackSpecialFeatureEntity( val stackId: Int, val specialFeatureId: Int )
