package com.selmemex.mobilesdk.database

import android.content.Context
import com.selmemex.mobilesdk.consent.ConsentPreferences
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorList

// Reads vendor data and vendor list versions from the local privacy database.
internal class PrivacyDataRepository(
    context: Context
) {

    private val tag = "[${this::class.java.simpleName}] "

    private var database: LRPrivacyManagerDatabase? = null
    private lateinit var config: ConsentPreferences

    suspend fun getVendorIds(): Set<Int> {
        // Converting to a set drops any duplicate ids.
        return database!!.vendorDao().getIds().toSet()
    }

    // Loads all vendors and fills in their related id lists from the database.
    suspend fun loadVendors(): List<Vendor> {
        val vendors = database!!.vendorDao().getAll()
        // Six queries per vendor, so cost grows with vendor count; the fetched Vendor objects are
        // filled in place.
        vendors.forEach { vendor ->
            vendor.features = database!!.vendorFeatureDao().getFeatureIds(vendor.id)
            vendor.specialFeatures = database!!.vendorSpecialFeatureDao().getSpecialFeatureIds(vendor.id)
            vendor.flexiblePurposes = database!!.vendorFlexiblePurposeDao().getFlexiblePurposeIds(vendor.id)
            vendor.purposes = database!!.vendorPurposeDao().getPurposeIds(vendor.id)
            vendor.legIntPurposes = database!!.vendorLegIntPurposeDao().getLegIntPurposeIds(vendor.id)
            vendor.specialPurposes = database!!.vendorSpecialPurposeDao().getSpecialPurposeIds(vendor.id)
        }
        return vendors
    }

    /**
     * Uses only the first row returned; null when the vendor list table is empty.
     */
    suspend fun getLatestVendorListVersion(): Int? = database!!.vendorListDao().getAll().firstOrNull()?.vendorListVersion

}
