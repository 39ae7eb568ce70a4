/*
 * Links stacks to purpose ids in the stack_purpose table; StackPurposeDao inserts these rows and
 * reads back one stack's purpose ids.
 */
package com.selmemex.mobilesdk.database

import androidx.room.Entity
import androidx.room.ForeignKey
import com.selmemex.mobilesdk.model.Stack

/**
 *  StackPurpose Entity
 *
 *  One-to-many mapping between Stack and Purpose.
 */

@Entity(
  tableName   = "stack_purpose",
  primaryKeys = [ "stackId", "purposeId" ],
  foreignKeys = [ ForeignKey( entity = Stack::class, parentColumns = [ "id" ], childColumns = [ "stackId" ], onDelete = ForeignKey.CASCADE ) ]
)

/**
 * Each pair is stored once, and deleting a stacks row deletes its rows here.
 */
internal class StackPurposeEntity( val stackId: Int, val purposeId: Int )
