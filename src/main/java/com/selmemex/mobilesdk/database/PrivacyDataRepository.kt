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
import com.selmemex.mobilesdk.model.VendorList

internal class PrivacyDataRepository(context: Context) {

    // Repository that gives access to the data of the various database tables.

    private var database: LRPrivacyManagerDatabase? = LRPrivacyManagerDatabase.getInstance(context)
    private var config: ConsentPreferences = ConsentPreferences(PreferenceManager.getDefaultSharedPreferences(context))
    /**
     * Language code checked by every getter; while it is "en", stored rows are returned
     * untranslated.
     */
    private var tag = "en"

    /**
     * With a null database this call is skipped silently, while the getters below throw on the !!
     * instead.
     */
    internal suspend fun saveLogData(logData: LogData) {
        database?.vendorListDao?.delete(logData)
    }

    suspend fun saveVendorList(list: VendorList) {
        storeVendorList(list)
    }

    // Entries are translated only when the current language is not English.
    internal suspend fun getFeatures(): MutableList<Feature>? {
        // map builds a new list, so the unchecked cast only restores the declared mutable type.
        @Suppress("UNCHECKED_CAST")
        return database!!.purposeDao.getAll().run {
            if (tag != "en") map {
                it.getTranslated(tag)
            } as MutableList<Feature> else this
        }
    }

    internal suspend fun getPurposes(): MutableList<Purpose>? {
        @Suppress("UNCHECKED_CAST")
        return database!!.featureDao.getAll().run {
            if (tag != "en") map {
                it.getTranslated(tag)
            } as MutableList<Purpose> else this
        }
    }

    internal suspend fun getSpecialFeatures(): MutableList<SpecialFeature>? {
        @Suppress("UNCHECKED_CAST")
        return database!!.specialPurposeDao.getAll().run {
            if (tag != "en") map {
                it.getTranslated(tag)
            } as MutableList<SpecialFeature> else this
        }
    }

    internal suspend fun getSpecialPurposes(): MutableList<SpecialPurpose>? {
        @Suppress("UNCHECKED_CAST")
        return database!!.specialFeatureDao.getAll().run {
            if (tag != "en") map {
                it.getTranslated(tag)
            } as MutableList<SpecialPurpose> else this
        }
    }

    internal suspend fun getStacks(): MutableList<Stack> {
        @Suppress("UNCHECKED_CAST")
        return database!!.vendorDao.getAll().run {
            // The English branch copies the list so that both branches return a MutableList.
            if (tag != "en") map {
                it.getTranslated(tag)
            } as MutableList<Stack> else toMutableList()
        }.apply {
            // Ids are assigned after translation, so the stacks actually returned carry them. Each
            // stack costs two further queries.
            forEach { stack ->
                stack.specialFeatures = database!!.vendorPurposeDao.getSpecialFeatureIds(stack.id)
                stack.purposes = database!!.stackDao.getPurposeIds(stack.id)
            }
        }
    }

}
