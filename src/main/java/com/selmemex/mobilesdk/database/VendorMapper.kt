/*
 * For each vendor, adds one row per value in each of six category lists (purposes, features,
 * special purposes, legitimate-interest purposes, flexible purposes and special features), always
 * keyed by that vendor's id. For example, vendor 8 with purposes [1, 4] and features [2] adds
 * VendorPurposeEntity(8, 1), VendorPurposeEntity(8, 4) and VendorFeatureEntity(8, 2). Categories
 * are handled independently, so a null list only skips that category. The mapper works like
 * StackMapper: it only appends, and writing the rows is left to whoever owns the lists.
 */
package com.selmemex.mobilesdk.database

import com.selmemex.mobilesdk.model.VendorList

/**
 * Flattens each vendor's category lists into join rows keyed by vendor id, appending to the lists
 * the caller holds.
 */
internal class VendorMapper(
    private val list: VendorList,
    private val purposes: MutableList<VendorPurposeEntity>,
    private val features: MutableList<VendorFeatureEntity>,
    private val specialPurposes: MutableList<VendorSpecialPurposeEntity>,
    private val legIntPurposes: MutableList<VendorLegIntPurposeEntity>,
    private val flexiblePurposes: MutableList<VendorFlexiblePurposeEntity>,
    private val specialFeatures: MutableList<VendorSpecialFeatureEntity>
) {
    fun mapVendors() {
        val vendors = list.vendorsList
        // A null or empty vendor list leaves every target list unchanged; existing contents are
        // never cleared, so repeated calls duplicate rows.
        if (!vendors.isNullOrEmpty()) {
            for (vendor in vendors) {
                vendor.purposes?.let { vendorPurposes ->
                    for (vendorPurpose in vendorPurposes) {
                        purposes.add(
                            VendorPurposeEntity(vendor.id, vendorPurpose)
                        )
                    }
                }
                vendor.features?.let { vendorFeatures ->
                    for (vendorFeature in vendorFeatures) {
                        features.add(
                            VendorFeatureEntity(vendor.id, vendorFeature)
                        )
                    }
                }
                vendor.specialPurposes?.let { vendorSpecialPurposes ->
                    for (vendorSpecialPurpose in vendorSpecialPurposes) {
                        specialPurposes.add(
                            VendorSpecialPurposeEntity(
                                vendor.id, vendorSpecialPurpose
                            )
                        )
                    }
                }
                vendor.legIntPurposes?.let { vendorLegIntPurposes ->
                    for (vendorLegIntPurpose in vendorLegIntPurposes) {
                        legIntPurposes.add(
                            VendorLegIntPurposeEntity(
                                vendor.id, vendorLegIntPurpose
                            )
                        )
                    }
                }
                // Flexible purposes are stored here even though VendorListComparator does not use
                // them to detect changes.
                vendor.flexiblePurposes?.let { vendorFlexiblePurposes ->
                    for (vendorFlexiblePurpose in vendorFlexiblePurposes) {
                        flexiblePurposes.add(
                            VendorFlexiblePurposeEntity(
                                vendor.id, vendorFlexiblePurpose
                            )
                        )
                    }
                }
                vendor.specialFeatures?.let { vendorSpecialFeatures ->
                    for (vendorSpecialFeature in vendorSpecialFeatures) {
                        specialFeatures.add(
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
