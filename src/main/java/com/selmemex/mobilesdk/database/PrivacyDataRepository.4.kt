package com.selmemex.mobilesdk.database

import android.content.Context
import com.selmemex.mobilesdk.consent.ConsentPreferences
import com.selmemex.mobilesdk.model.StackPurpose
import com.selmemex.mobilesdk.model.StackSpecialFeature
import com.selmemex.mobilesdk.model.VendorFeature
import com.selmemex.mobilesdk.model.VendorFlexiblePurpose
import com.selmemex.mobilesdk.model.VendorLegIntPurpose
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.VendorPurpose
import com.selmemex.mobilesdk.model.VendorSpecialFeature
import com.selmemex.mobilesdk.model.VendorSpecialPurpose
import com.selmemex.mobilesdk.util.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Persists a VendorList by replacing every vendor-list table with the rows derived from it.
 */
internal class PrivacyDataRepository(context: Context) {

	private lateinit var tag: String

	/**
	 * Every DAO call goes through this with ?., so while it is null each step is skipped and
	 * nothing is stored.
	 */
	private var database: LRPrivacyManagerDatabase? = null

	private lateinit var preferences: ConsentPreferences

	/**
	 * Method for storing VendorList to a database.
	 *
	 * @param vendorList is VendorList object that needs to be stored.
	 **/
	suspend fun storeVendorList(vendorList: VendorList) {
		Logger2.log(this, "Starting vendor list storing to database...")

		// Each table is cleared before inserting, so a new list replaces the previous one rather
		// than merging with it.
		val vendorListDao = database?.getVendorListDao()
		vendorListDao?.deleteAll()
		vendorListDao?.insert(vendorList)

		// All relation tables are emptied before vendors and stacks are replaced, so no relation
		// rows from the previous list remain next to the new parent rows.
		val vendorPurposeDao = database?.getVendorPurposeDao()
		vendorPurposeDao?.deleteAll()
		val vendorLegIntPurposeDao = database?.getVendorLegIntPurposeDao()
		vendorLegIntPurposeDao?.deleteAll()
		val vendorFlexiblePurposeDao = database?.getVendorFlexiblePurposeDao()
		vendorFlexiblePurposeDao?.deleteAll()
		val vendorSpecialPurposeDao = database?.getVendorSpecialPurposeDao()
		vendorSpecialPurposeDao?.deleteAll()
		val vendorFeatureDao = database?.getVendorFeatureDao()
		vendorFeatureDao?.deleteAll()
		val vendorSpecialFeatureDao = database?.getVendorSpecialFeatureDao()
		vendorSpecialFeatureDao?.deleteAll()
		val stackPurposeDao = database?.getStackPurposeDao()
		stackPurposeDao?.deleteAll()
		val stackSpecialFeatureDao = database?.getStackSpecialFeatureDao()
		stackSpecialFeatureDao?.deleteAll()

		val purposeDao = database?.getPurposeDao()
		purposeDao?.deleteAll()
		// A null list still clears the table and leaves it empty.
		purposeDao?.insertAll(vendorList.purposesList ?: emptyList())

		val featureDao = database?.getFeatureDao()
		featureDao?.deleteAll()
		featureDao?.insertAll(vendorList.featuresList ?: emptyList())

		val specialPurposeDao = database?.getSpecialPurposeDao()
		specialPurposeDao?.deleteAll()
		specialPurposeDao?.insertAll(vendorList.specialPurposesList ?: emptyList())

		val specialFeatureDao = database?.getSpecialFeatureDao()
		specialFeatureDao?.deleteAll()
		specialFeatureDao?.insertAll(vendorList.specialFeaturesList ?: emptyList())

		// These start empty and are reassigned below, so a null vendorsList or stacksList inserts
		// nothing.
		var vendorPurposes = ArrayList<VendorPurpose>()
		var vendorLegIntPurposes = ArrayList<VendorLegIntPurpose>()
		var vendorFlexiblePurposes = ArrayList<VendorFlexiblePurpose>()
		var vendorSpecialPurposes = ArrayList<VendorSpecialPurpose>()
		var vendorFeatures = ArrayList<VendorFeature>()
		var vendorSpecialFeatures = ArrayList<VendorSpecialFeature>()
		var stackPurposes = ArrayList<StackPurpose>()
		var stackSpecialFeatures = ArrayList<StackSpecialFeature>()

		val vendorDao = database?.getVendorDao()
		vendorDao?.deleteAll()
		vendorDao?.insertAll(vendorList.vendorsList ?: emptyList())

		// Builds the vendor relation rows off the main thread
		withContext(Dispatchers.Default) {
			val vendors = vendorList.vendorsList.orEmpty()
			// Produces one row per vendor and entry. For example, vendor 5 with purposes [1, 3]
			// gives VendorPurpose(5, 1) and VendorPurpose(5, 3).
			vendorPurposes = vendors.flatMapTo(ArrayList()) { vendor -> vendor.purposes.orEmpty().map { VendorPurpose(vendor.id, it) } }
			vendorLegIntPurposes = vendors.flatMapTo(ArrayList()) { vendor -> vendor.legIntPurposes.orEmpty().map { VendorLegIntPurpose(vendor.id, it) } }
			vendorFlexiblePurposes = vendors.flatMapTo(ArrayList()) { vendor -> vendor.flexiblePurposes.orEmpty().map { VendorFlexiblePurpose(vendor.id, it) } }
			vendorSpecialPurposes = vendors.flatMapTo(ArrayList()) { vendor -> vendor.specialPurposes.orEmpty().map { VendorSpecialPurpose(vendor.id, it) } }
			vendorFeatures = vendors.flatMapTo(ArrayList()) { vendor -> vendor.features.orEmpty().map { VendorFeature(vendor.id, it) } }
			vendorSpecialFeatures = vendors.flatMapTo(ArrayList()) { vendor -> vendor.specialFeatures.orEmpty().map { VendorSpecialFeature(vendor.id, it) } }
		}

		// These inserts run after withContext returns, back on the caller's context, using tables
		// already cleared above.
		vendorPurposeDao?.insertAll(vendorPurposes)
		vendorLegIntPurposeDao?.insertAll(vendorLegIntPurposes)
		vendorFlexiblePurposeDao?.insertAll(vendorFlexiblePurposes)
		vendorSpecialPurposeDao?.insertAll(vendorSpecialPurposes)
		vendorFeatureDao?.insertAll(vendorFeatures)
		vendorSpecialFeatureDao?.insertAll(vendorSpecialFeatures)

		val stackDao = database?.getStackDao()
		stackDao?.deleteAll()
		stackDao?.insertAll(vendorList.stacksList ?: emptyList())

		// Builds the stack relation rows off the main thread
		withContext(Dispatchers.Default) {
			val stacks = vendorList.stacksList.orEmpty()
			// Pairs each stack id with each of its entries, the same way as the vendor rows.
			stackPurposes = stacks.flatMapTo(ArrayList()) { stack -> stack.purposes.orEmpty().map { StackPurpose(stack.id, it) } }
			stackSpecialFeatures = stacks.flatMapTo(ArrayList()) { stack -> stack.specialFeatures.orEmpty().map { StackSpecialFeature(stack.id, it) } }
		}

		stackPurposeDao?.insertAll(stackPurposes)
		stackSpecialFeatureDao?.insertAll(stackSpecialFeatures)

		Logger2.log(this, "Storing vendor list to database finished.")
	}

}
