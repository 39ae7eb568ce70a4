package com.selmemex.mobilesdk.database

import android.content.Context
import com.selmemex.mobilesdk.consent.ConsentPreferences
import com.selmemex.mobilesdk.model.LogData
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.network.RetrofitClient
import com.selmemex.mobilesdk.upload.LogUploader
import com.selmemex.mobilesdk.util.Logger2

class PrivacyDataRepository(context: Context) {
    private var tag: String = PrivacyDataRepository::class.java.simpleName

    private var db: LRPrivacyManagerDatabase? = LRPrivacyManagerDatabase.getDatabase(context)

    private var config: ConsentPreferences? = null

    /**
     * Loads the first stored vendor list together with its vendors, features, purposes,
     * special features, special purposes and stacks.
     *
     * @return The stored vendor list, or null if none is stored.
     */
    suspend fun loadVendorList(): VendorList? {
        // Only the first stored list is used. db!! throws NullPointerException if no database was
        // created.
        val vendorList = db!!.vendorListDao().getAll().firstOrNull()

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
    suspend fun isVendorListEmpty() = db!!.vendorListDao().getAll().isEmpty()

    /**
     * Delete the specified log metadata.
     *
     * @param data The metadata to be deleted.
     */
    suspend fun deleteLog(data: LogData) {
        // A null database throws here, as db!! does elsewhere, rather than skipping the delete.
        db?.logDataDao()!!.delete(data)
    }

    suspend fun getLogs() = db?.logDataDao()!!.getAll()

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
                saveLogData(log)
                Logger2.log(this, "Log deleted.")

                LogUploader(log, config, null, this, null, null)
                    .uploadLog(RetrofitClient("https://log-collector.example/kinesis/streams/"))
            } catch (e: Exception) {
                Logger2.logError(this, "Deleting log failed. $e")
            }
        }
    }

}
