/*
 * Decides whether the server's vendor list differs from the stored one and writes the answer to
 * consentPreferences.isGvlUpdated. When the configuration names vendors, only those vendors are
 * compared, first by their names and then by their category lists. Otherwise the bare id lists are
 * compared. When there is no stored list, the flag is set to false.
 */
package com.selmemex.mobilesdk.database

import com.selmemex.mobilesdk.consent.ConsentPreferences
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration

internal class VendorListComparator(

) {
    fun checkVendorListChanged(
        vendorListEntity: VendorList?,
        serverList: VendorList,
        consentPreferences: ConsentPreferences?,
        configuration: Configuration?
    ) {
        var updated = false
        vendorListEntity?.let {
            // A null configuration or vendor set falls through to the id-only comparison below.
            val configuredVendors = configuration?.consentDataConfig?.vendors ?: LinkedHashSet()
            if (configuredVendors.isNotEmpty()) {
                val vendorEntities = it.vendorsList?.filter { vendor ->
                    configuredVendors.contains(vendor.id)
                }
                val remoteVendors = serverList.vendorsList?.filter {vendor ->
                    configuredVendors.contains(vendor.id)
                }
                // Names are joined in list order, so the same vendors in a different order already
                // count as a change.
                val vendorEntitiesNames = StringBuilder()
                vendorEntities?.forEach { vendorEntitiesNames.append(it.name) }
                val remoteVendorsNames = StringBuilder()
                remoteVendors?.forEach { remoteVendorsNames.append(it.name) }
                // Differing vendor names mark the list updated
                if (vendorEntitiesNames.toString() != remoteVendorsNames.toString()) updated = true else {
                    if (vendorEntities != null) {
                        for (vendor in vendorEntities) {

                            // The !! calls below need a server vendor with the same id, and all
                            // five lists must be non-null on both sides; otherwise a
                            // NullPointerException is thrown.
                            val remoteVendor = remoteVendors?.firstOrNull { it.id == vendor.id }

                            // Reaches continue only when none of purposes, special purposes,
                            // features, special features or legitimate-interest purposes differs;
                            // flexible purposes are not compared.
                            if (!vendor.purposes!!.compareLists(
                                    remoteVendor?.purposes!!
                                )
                            ) {
                                if (!vendor.specialPurposes!!.compareLists(
                                        remoteVendor.specialPurposes!!
                                    )
                                ) {
                                    if (!vendor.features!!.compareLists(
                                            remoteVendor.features!!
                                        )
                                    ) {
                                        if (!vendor.specialFeatures!!.compareLists(
                                                remoteVendor.specialFeatures!!
                                            )
                                        ) {
                                            if (!vendor.legIntPurposes!!.compareLists(
                                                    remoteVendor.legIntPurposes!!
                                                )
                                            ) continue
                                        }
                                    }
                                }
                            }
                            // The first vendor with a differing category marks the list updated
                            // and ends the scan.
                            updated = true
                            break
                        }
                    }
                }
            } else {
                val vendorEntities: MutableList<Int> = ArrayList()
                it.vendorsList?.forEach { vendor -> vendorEntities.add(vendor.id) }

                val remoteVendors: MutableList<Int> = ArrayList()
                serverList.vendorsList?.forEach { vendor -> remoteVendors.add(vendor.id) }

                // compareLists is true only when each side has an id the other lacks: stored [1,2]
                // against server [2,3] gives true, while stored [1,2] against server [1,2,3] gives
                // false.
                updated = vendorEntities.compareLists(remoteVendors)
            }
        }
        // A null consentPreferences discards the result.
        consentPreferences?.isGvlUpdated = updated
    }
}
