/*
 * Defines the app's single Room database, which stores the vendor list, its purposes, features,
 * special purposes, special features, vendors and stacks, the vendor and stack join rows, and log
 * records. Each table is reached only through the abstract DAO getters, which Room implements at
 * build time. The companion object builds the database lazily once and hands the same instance to
 * every caller. TCStringDataRequest values are stored as JSON text through the registered
 * converter. A schema version that has no migration wipes the stored data instead of failing.
 */
package com.selmemex.mobilesdk.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.selmemex.mobilesdk.database.dao.FeatureDao
import com.selmemex.mobilesdk.database.dao.LogDataDao
import com.selmemex.mobilesdk.database.dao.PurposeDao
import com.selmemex.mobilesdk.database.dao.SpecialFeatureDao
import com.selmemex.mobilesdk.database.dao.SpecialPurposeDao
import com.selmemex.mobilesdk.database.dao.StackDao
import com.selmemex.mobilesdk.database.dao.StackPurposeDao
import com.selmemex.mobilesdk.database.dao.StackSpecialFeatureDao
import com.selmemex.mobilesdk.database.dao.VendorDao
import com.selmemex.mobilesdk.database.dao.VendorFeatureDao
import com.selmemex.mobilesdk.database.dao.VendorFlexiblePurposeDao
import com.selmemex.mobilesdk.database.dao.VendorLegIntPurposeDao
import com.selmemex.mobilesdk.database.dao.VendorListDao
import com.selmemex.mobilesdk.database.dao.VendorPurposeDao
import com.selmemex.mobilesdk.database.dao.VendorSpecialFeatureDao
import com.selmemex.mobilesdk.database.dao.VendorSpecialPurposeDao
import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.LogData
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.SpecialPurpose
import com.selmemex.mobilesdk.model.Stack
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorList

/**
 * Any change to these entity classes needs a version bump, and fallbackToDestructiveMigration then
 * drops and recreates every table, losing all rows including LogData.
 */
@Database(entities = [VendorList::class, Purpose::class, Feature::class, SpecialPurpose::class, SpecialFeature::class,
        Vendor::class, Stack::class, VendorPurposeEntity::class,
        VendorFeatureEntity::class, VendorSpecialPurposeEntity::class,
        VendorSpecialFeatureEntity::class, VendorLegIntPurposeEntity::class,
        VendorFlexiblePurposeEntity::class, StackPurposeEntity::class,
        StackSpecialFeatureEntity::class, LogData::class], version = 7)
/**
 * Lets entity fields of type TCStringDataRequest map to a nullable text column.
 */
@TypeConverters(TCStringDataRequestConverter::class)
internal abstract class LRPrivacyManagerDatabase : RoomDatabase() {
    abstract fun getVendorListDao(): VendorListDao
    abstract fun getPurposeDao(): PurposeDao
    abstract fun getFeatureDao(): FeatureDao
    abstract fun getSpecialPurposeDao(): SpecialPurposeDao
    abstract fun getSpecialFeatureDao(): SpecialFeatureDao
    abstract fun getVendorDao(): VendorDao
    abstract fun getStackDao(): StackDao
    abstract fun getVendorPurposeDao(): VendorPurposeDao
    abstract fun getVendorFeatureDao(): VendorFeatureDao
    abstract fun getVendorSpecialPurposeDao(): VendorSpecialPurposeDao
    abstract fun getVendorLegIntPurposeDao(): VendorLegIntPurposeDao
    abstract fun getVendorFlexiblePurposeDao(): VendorFlexiblePurposeDao
    abstract fun getVendorSpecialFeatureDao(): VendorSpecialFeatureDao
    abstract fun getStackPurposeDao(): StackPurposeDao
    abstract fun getStackSpecialFeatureDao(): StackSpecialFeatureDao
    abstract fun getLogDataDao(): LogDataDao

    companion object {
        /**
         * Only read and written inside the synchronized getDatabase, so callers on different
         * threads see the same instance.
         */
        private var instance: LRPrivacyManagerDatabase? = null

        /**
         * The lock ensures two threads calling at once build only one database; later calls return
         * the cached one.
         */
        @Synchronized
        fun getDatabase(context: Context): LRPrivacyManagerDatabase {
            if (instance == null) {
                instance = Room.databaseBuilder(
                    context,
                    LRPrivacyManagerDatabase::class.java,
                    "LRPrivacyManager.db"
                )
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build()
            }
            // Cannot be null here, because the branch above assigns it while the lock is held.
            return instance!!
        }
    }
}
