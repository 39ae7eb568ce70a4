package com.selmemex.mobilesdk.database

import com.selmemex.mobilesdk.model.VendorList
import kotlin.jvm.internal.Ref

/**
 * Same flattening for stacks: one row per purpose or special feature, keyed by stack id, appended
 * without clearing.
 */
internal class StackMappingCoroutine(
    private val list: VendorList,
    private val purposes: Ref.ObjectRef<java.util.ArrayList<StackPurposeEntity>>,
    private val specialFeatures: Ref.ObjectRef<java.util.ArrayList<StackSpecialFeatureEntity>>
) {
    fun mapStacks() {
        val stacks = list.stacksList
        // Null or empty stacks add nothing; a null category skips only that category.
        if (!stacks.isNullOrEmpty()) {
            for (stack in stacks) {
                stack.purposes?.let { stackPurposes ->
                    for (stackPurpose in stackPurposes) {
                        purposes.element.add(
                            StackPurposeEntity(stack.id, stackPurpose)
                        )
                    }
                }
                stack.specialFeatures?.let { stackSpecialFeatures ->
                    for (stackSpecialFeature in stackSpecialFeatures) {
                        specialFeatures.element.add(
                            StackSpecialFeatureEntity(stack.id, stackSpecialFeature)
                        )
                    }
                }
            }
        }
    }
}
