package com.selmemex.mobilesdk.database

import com.selmemex.mobilesdk.model.VendorList
import kotlin.jvm.internal.Ref

/**
 * Flattens each vendor's category lists into join rows keyed by vendor id, appending to the lists
 * the caller holds in the refs.
 */
internal class VendorListMappingCoroutine(
    private val list: VendorList,
    private val purposes: Ref.ObjectRef<java.util.ArrayList<VendorPurposeEntity>>,
    private val features: Ref.ObjectRef<java.util.ArrayList<VendorFeatureEntity>>,
    private val specialPurposes: Ref.ObjectRef<java.util.ArrayList<VendorSpecialPurposeEntity>>,
    private val legIntPurposes: Ref.ObjectRef<java.util.ArrayList<VendorLegIntPurposeEntity>>,
    private val flexiblePurposes: Ref.ObjectRef<java.util.ArrayList<VendorFlexiblePurposeEntity>>,
    private val specialFeatures: Ref.ObjectRef<java.util.ArrayList<VendorSpecialFeatureEntity>>
) {
    /**
     * Nothing is cleared first, so a second call adds every row again. Example: vendor 8 with
     * purposes 1 and 3 adds two VendorPurposeEntity rows, one per purpose, both with id 8.
     */
    fun mapVendors() {
        val vendors = list.vendorsList
        // A null or empty vendor list adds no rows.
        if (!vendors.isNullOrEmpty()) {
            for (vendor in vendors) {
                // A null category is skipped; the vendor's other categories still map.
                vendor.purposes?.let { vendorPurposes ->
                    for (vendorPurpose in vendorPurposes) {
                        // A purpose repeated in a vendor's list yields a repeated row.
                        purposes.element.add(
                            VendorPurposeEntity(vendor.id, vendorPurpose)
                        )
                    }
                }
                vendor.features?.let { vendorFeatures ->
                    for (vendorFeature in vendorFeatures) {
                        features.element.add(
                            VendorFeatureEntity(vendor.id, vendorFeature)
                        )
                    }
                }
                vendor.specialPurposes?.let { vendorSpecialPurposes ->
                    for (vendorSpecialPurpose in vendorSpecialPurposes) {
                        specialPurposes.element.add(
                            VendorSpecialPurposeEntity(
                                vendor.id, vendorSpecialPurpose
                            )
                        )
                    }
                }
                vendor.legIntPurposes?.let { vendorLegIntPurposes ->
                    for (vendorLegIntPurpose in vendorLegIntPurposes) {
                        legIntPurposes.element.add(
                            VendorLegIntPurposeEntity(
                                vendor.id, vendorLegIntPurpose
                            )
                        )
                    }
                }
                vendor.flexiblePurposes?.let { vendorFlexiblePurposes ->
                    for (vendorFlexiblePurpose in vendorFlexiblePurposes) {
                        flexiblePurposes.element.add(
                            VendorFlexiblePurposeEntity(
                                vendor.id, vendorFlexiblePurpose
                            )
                        )
                    }
                }
                vendor.specialFeatures?.let { vendorSpecialFeatures ->
                    for (vendorSpecialFeature in vendorSpecialFeatures) {
                        specialFeatures.element.add(
                            VendorSpecialFeatureEntity(
                                vendor.id, vendorSpecialFeature
                            )
                        )
                    }
                }
            }
        }
    }
}
