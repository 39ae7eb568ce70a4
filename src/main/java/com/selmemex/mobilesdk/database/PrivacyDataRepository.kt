package com.selmemex.mobilesdk.database

import android.content.Context
import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.consent.ConsentPreferences
import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.LogData
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.SpecialPurpose
import com.selmemex.mobilesdk.model.Stack
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.network.RetrofitClient
import com.selmemex.mobilesdk.network.ServerAddresses
import com.selmemex.mobilesdk.upload.LogUploader
import com.selmemex.mobilesdk.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PrivacyDataRepository(context: Context) {

    // Repository that gives access to the data of the various database tables.

    private val database: LRPrivacyManagerDatabase = LRPrivacyManagerDatabase.getDatabase(context)
    private var preferences: ConsentPreferences = ConsentPreferences(PreferenceManager.getDefaultSharedPreferences(context))
    /**
     * Language code checked by every getter; while it is "en", stored rows are returned
     * untranslated. ConsentSdk sets it when the language changes.
     */
    var tag = "en"

    /**
     * Compares the newly fetched list with the stored one (setting the GVL-updated flag), then
     * stores it in place of the stored one.
     */
    suspend fun saveVendorList(list: VendorList, configuration: Configuration? = null) {
        VendorListComparator().checkVendorListChanged(loadVendorList(), list, preferences, configuration)
        storeVendorList(list)
    }

    // Entries are translated only when the current language is not English.
    internal suspend fun getFeatures(): MutableList<Feature>? {
        return database.getFeatureDao().getAll()?.run {
            if (tag != "en") mapTo(mutableListOf<Feature>()) {
                it.getTranslated(tag)
            } else toMutableList()
        }
    }

    internal suspend fun getPurposes(): MutableList<Purpose>? {
        return database.getPurposeDao().getAll()?.run {
            if (tag != "en") mapTo(mutableListOf<Purpose>()) {
                it.getTranslated(tag)
            } else toMutableList()
        }
    }

    internal suspend fun getSpecialFeatures(): MutableList<SpecialFeature>? {
        return database.getSpecialFeatureDao().getAll()?.run {
            if (tag != "en") mapTo(mutableListOf<SpecialFeature>()) {
                it.getTranslated(tag)
            } else toMutableList()
        }
    }

    internal suspend fun getSpecialPurposes(): MutableList<SpecialPurpose>? {
        return database.getSpecialPurposeDao().getAll()?.run {
            if (tag != "en") mapTo(mutableListOf<SpecialPurpose>()) {
                it.getTranslated(tag)
            } else toMutableList()
        }
    }

    internal suspend fun getStacks(): MutableList<Stack> {
        return database.getStackDao().getAll().orEmpty().run {
            // The English branch copies the list so that both branches return a MutableList.
            if (tag != "en") mapTo(mutableListOf<Stack>()) {
                it.getTranslated(tag)
            } else toMutableList()
        }.apply {
            // Ids are assigned after translation, so the stacks actually returned carry them. Each
            // stack costs two further queries.
            forEach { stack ->
                stack.specialFeatures = database.getStackSpecialFeatureDao().getSpecialFeatureIds(stack.id)
                stack.purposes = database.getStackPurposeDao().getPurposeIds(stack.id)
            }
        }
    }

    suspend fun getVendorIds(): Set<Int> {
        // Converting to a set drops any duplicate ids.
        return database.getVendorDao().getIds().orEmpty().toSet()
    }

    // Loads all vendors and fills in their related id lists from the database.
    suspend fun loadVendors(): List<Vendor> {
        val vendors = database.getVendorDao().getAll().orEmpty()
        // Six queries per vendor, so cost grows with vendor count; the fetched Vendor objects are
        // filled in place.
        vendors.forEach { vendor ->
            vendor.features = database.getVendorFeatureDao().getFeatureIds(vendor.id)
            vendor.specialFeatures = database.getVendorSpecialFeatureDao().getSpecialFeatureIds(vendor.id)
            vendor.flexiblePurposes = database.getVendorFlexiblePurposeDao().getFlexiblePurposeIds(vendor.id)
            vendor.purposes = database.getVendorPurposeDao().getPurposeIds(vendor.id)
            vendor.legIntPurposes = database.getVendorLegIntPurposeDao().getLegIntPurposeIds(vendor.id)
            vendor.specialPurposes = database.getVendorSpecialPurposeDao().getSpecialPurposeIds(vendor.id)
        }
        return vendors
    }

    /**
     * Uses only the first row returned; null when the vendor list table is empty.
     */
    suspend fun getLatestVendorListVersion(): Int? = database.getVendorListDao().getAll()?.firstOrNull()?.vendorListVersion

    /**
     * Loads the first stored vendor list together with its vendors, features, purposes,
     * special features, special purposes and stacks.
     *
     * @return The stored vendor list, or null if none is stored.
     */
    suspend fun loadVendorList(): VendorList? {
        // Only the first stored list is used.
        val vendorList = database.getVendorListDao().getAll()?.firstOrNull()

        // When no list is stored, none of the related tables are queried and null is returned.
        vendorList?.apply {
            vendorsList = loadVendors()
            featuresList = getFeatures()
            purposesList = getPurposes()
            specialFeaturesList = getSpecialFeatures()
            specialPurposesList = getSpecialPurposes()
            stacksList = getStacks()
        }

        return vendorList
    }

    /**
     * Verifies if a vendors list is present in db
     * @return Boolean (true if empty, otherwise false)
     */
    suspend fun isVendorListEmpty() = database.getVendorListDao().getAll().isNullOrEmpty()

    /**
     * Stores the metadata of a log whose upload failed, so it is sent later.
     *
     * @param data The metadata to be stored.
     */
    suspend fun saveLog(data: LogData) {
        database.getLogDataDao().insert(data)
    }

    /**
     * Delete the specified log metadata.
     *
     * @param data The metadata to be deleted.
     */
    suspend fun deleteLog(data: LogData) {
        database.getLogDataDao().delete(data)
    }

    suspend fun getLogs() = database.getLogDataDao().getAll().orEmpty()

    /**
     * Process all the stored logs metadata.
     */
    suspend fun processLogs() {
        val logs = getLogs()

        // With no stored logs, sendLogs is never called.
        if (logs.isNotEmpty()) {
            sendLogs(logs)
        }
    }

    /**
     * Removes each of the specified logs from storage and uploads it; a failure is logged
     * and the next log is handled.
     *
     * @param logs The metadata to be processed.
     */
    private suspend fun sendLogs(logs: List<LogData>) {
        // Logs are handled one at a time, in the order getAll returned them.
        for (log in logs) {
            try {
                deleteLog(log)
                Logger.log(this, "Log deleted.")

                LogUploader(log, preferences, null, this, null, null)
                    .uploadLog(RetrofitClient(ServerAddresses.logs))
            } catch (e: Exception) {
                Logger.logError(this, "Deleting log failed. $e")
            }
        }
    }

    /**
     * Method for storing VendorList to a database.
     *
     * @param vendorList is VendorList object that needs to be stored.
     **/
    suspend fun storeVendorList(vendorList: VendorList) {
        Logger.log(this, "Starting vendor list storing to database...")

        // Each table is cleared before inserting, so a new list replaces the previous one rather
        // than merging with it.
        val vendorListDao = database.getVendorListDao()
        vendorListDao.deleteAll()
        vendorListDao.insert(vendorList)

        // All relation tables are emptied before vendors and stacks are replaced, so no relation
        // rows from the previous list remain next to the new parent rows.
        val vendorPurposeDao = database.getVendorPurposeDao()
        vendorPurposeDao.deleteAll()
        val vendorLegIntPurposeDao = database.getVendorLegIntPurposeDao()
        vendorLegIntPurposeDao.deleteAll()
        val vendorFlexiblePurposeDao = database.getVendorFlexiblePurposeDao()
        vendorFlexiblePurposeDao.deleteAll()
        val vendorSpecialPurposeDao = database.getVendorSpecialPurposeDao()
        vendorSpecialPurposeDao.deleteAll()
        val vendorFeatureDao = database.getVendorFeatureDao()
        vendorFeatureDao.deleteAll()
        val vendorSpecialFeatureDao = database.getVendorSpecialFeatureDao()
        vendorSpecialFeatureDao.deleteAll()
        val stackPurposeDao = database.getStackPurposeDao()
        stackPurposeDao.deleteAll()
        val stackSpecialFeatureDao = database.getStackSpecialFeatureDao()
        stackSpecialFeatureDao.deleteAll()

        val purposeDao = database.getPurposeDao()
        purposeDao.deleteAll()
        // A null list still clears the table and leaves it empty.
        purposeDao.insertAll(vendorList.purposesList ?: emptyList())

        val featureDao = database.getFeatureDao()
        featureDao.deleteAll()
        featureDao.insertAll(vendorList.featuresList ?: emptyList())

        val specialPurposeDao = database.getSpecialPurposeDao()
        specialPurposeDao.deleteAll()
        specialPurposeDao.insertAll(vendorList.specialPurposesList ?: emptyList())

        val specialFeatureDao = database.getSpecialFeatureDao()
        specialFeatureDao.deleteAll()
        specialFeatureDao.insertAll(vendorList.specialFeaturesList ?: emptyList())

        // These start empty and are filled below, so a null vendorsList or stacksList inserts
        // nothing.
        val vendorPurposes = ArrayList<VendorPurposeEntity>()
        val vendorLegIntPurposes = ArrayList<VendorLegIntPurposeEntity>()
        val vendorFlexiblePurposes = ArrayList<VendorFlexiblePurposeEntity>()
        val vendorSpecialPurposes = ArrayList<VendorSpecialPurposeEntity>()
        val vendorFeatures = ArrayList<VendorFeatureEntity>()
        val vendorSpecialFeatures = ArrayList<VendorSpecialFeatureEntity>()
        val stackPurposes = ArrayList<StackPurposeEntity>()
        val stackSpecialFeatures = ArrayList<StackSpecialFeatureEntity>()

        val vendorDao = database.getVendorDao()
        vendorDao.deleteAll()
        vendorDao.insertAll(vendorList.vendorsList ?: emptyList())

        // Builds the vendor relation rows off the main thread
        withContext(Dispatchers.Default) {
            // Produces one row per vendor and entry. For example, vendor 5 with purposes [1, 3]
            // gives VendorPurposeEntity(5, 1) and VendorPurposeEntity(5, 3).
            VendorMapper(
                vendorList, vendorPurposes, vendorFeatures, vendorSpecialPurposes,
                vendorLegIntPurposes, vendorFlexiblePurposes, vendorSpecialFeatures
            ).mapVendors()
        }

        // These inserts run after withContext returns, back on the caller's context, using tables
        // already cleared above.
        vendorPurposeDao.insertAll(vendorPurposes)
        vendorLegIntPurposeDao.insertAll(vendorLegIntPurposes)
        vendorFlexiblePurposeDao.insertAll(vendorFlexiblePurposes)
        vendorSpecialPurposeDao.insertAll(vendorSpecialPurposes)
        vendorFeatureDao.insertAll(vendorFeatures)
        vendorSpecialFeatureDao.insertAll(vendorSpecialFeatures)

        val stackDao = database.getStackDao()
        stackDao.deleteAll()
        stackDao.insertAll(vendorList.stacksList ?: emptyList())

        // Builds the stack relation rows off the main thread
        withContext(Dispatchers.Default) {
            // Pairs each stack id with each of its entries, the same way as the vendor rows.
            StackMapper(vendorList, stackPurposes, stackSpecialFeatures).mapStacks()
        }

        stackPurposeDao.insertAll(stackPurposes)
        stackSpecialFeatureDao.insertAll(stackSpecialFeatures)

        Logger.log(this, "Storing vendor list to database finished.")
    }

}
