/*
 * Turns each stack's purpose and special-feature lists into join rows that pair the stack id with
 * each listed value, appending them to the lists the caller passed in. For example, stack 3 with
 * purposes [1, 2] adds StackPurposeEntity(3, 1) and StackPurposeEntity(3, 2).
 */
package com.selmemex.mobilesdk.database

import com.selmemex.mobilesdk.model.VendorList

internal class StackMapper(
    private val list: VendorList,
    private val purposes: MutableList<StackPurposeEntity>,
    private val specialFeatures: MutableList<StackSpecialFeatureEntity>
) {
    fun mapStacks() {
        val stacks = list.stacksList
        // A null or empty stack list adds nothing, and the target lists are never cleared, so
        // calling this twice appends every row again.
        if (!stacks.isNullOrEmpty()) {
            for (stack in stacks) {
                stack.purposes?.let { stackPurposes ->
                    for (stackPurpose in stackPurposes) {
                        purposes.add(
                            StackPurposeEntity(stack.id, stackPurpose)
                        )
                    }
                }
                stack.specialFeatures?.let { stackSpecialFeatures ->
                    for (stackSpecialFeature in stackSpecialFeatures) {
                        specialFeatures.add(
                            StackSpecialFeatureEntity(stack.id, stackSpecialFeature)
                        )
                    }
                }
            }
        }
    }
}
