package com.selmemex.mobilesdk.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The global vendor list (GVL), or a translation of its texts. The JSON holds its entries as maps
 * keyed by id string; [parseVendorList] turns them into the lists the SDK reads. Only the header
 * fields are stored in the vendor_list table, the entries have tables of their own.
 */
@Serializable
@Entity(tableName = "vendor_list")
data class VendorList(
    @PrimaryKey(autoGenerate = false) var vendorListVersion: Int = 0,
    var gvlSpecificationVersion: Int? = null,
    var tcfPolicyVersion: Int? = null,
    var lastUpdated: String? = null
) {
    @Ignore
    var purposes: Map<String, Purpose>? = null

    @Ignore
    var specialPurposes: Map<String, SpecialPurpose>? = null

    @Ignore
    var features: Map<String, Feature>? = null

    @Ignore
    var specialFeatures: Map<String, SpecialFeature>? = null

    @Ignore
    var stacks: Map<String, Stack>? = null

    @Ignore
    var vendors: Map<String, Vendor>? = null

    @Ignore
    @Transient
    var vendorsList: List<Vendor>? = null

    @Ignore
    @Transient
    var purposesList: List<Purpose>? = null

    @Ignore
    @Transient
    var featuresList: List<Feature>? = null

    @Ignore
    @Transient
    var specialPurposesList: List<SpecialPurpose>? = null

    @Ignore
    @Transient
    var specialFeaturesList: List<SpecialFeature>? = null

    @Ignore
    @Transient
    var stacksList: List<Stack>? = null

    /**
     * Fills the lists from the decoded maps, in the order of the JSON. A map the JSON lacks (a
     * translation has no vendors) leaves its list null.
     */
    fun parseVendorList() {
        vendorsList = vendors?.values?.toList()
        purposesList = purposes?.values?.toList()
        featuresList = features?.values?.toList()
        specialPurposesList = specialPurposes?.values?.toList()
        specialFeaturesList = specialFeatures?.values?.toList()
        stacksList = stacks?.values?.toList()
    }
}
