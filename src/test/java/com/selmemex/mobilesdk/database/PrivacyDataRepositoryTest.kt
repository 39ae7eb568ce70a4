/*
 * Runs PrivacyDataRepository under Robolectric against the application context's storage. The
 * first test stores one vendor list and then a second, and checks that loading returns only the
 * second, field by field. With the tag set to "de", loading returns the German names. The second
 * test calls saveVendorList with newly fetched lists and reads ConsentPreferences.isGvlUpdated
 * after each call. This shows which differences from the stored list raise the flag, and that each
 * save replaces the stored list for the next comparison.
 */
package com.selmemex.mobilesdk.database

import androidx.preference.PreferenceManager
import com.selmemex.mobilesdk.consent.ConsentPreferences
import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.SpecialPurpose
import com.selmemex.mobilesdk.model.Stack
import com.selmemex.mobilesdk.model.Translation
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.ConsentDataConfiguration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrivacyDataRepositoryTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Both tests use this repository; every store replaces whatever list the repository held
     * before.
     */
    private val repository = PrivacyDataRepository(context)

    /**
     * Builds a translation map with only a German entry, whose name loadVendorList returns once
     * the repository's tag is "de".
     */
    private fun de(name: String) = mapOf("de" to Translation(name, null, null))

    /**
     * Gives the vendor the purposes passed in and empty values for its other five list fields.
     */
    private fun vendor(id: Int, purposes: List<Int>) =
        Vendor(id, "V$id", purposes, emptyList(), emptyList(), emptyList(), emptyList(), emptyList())

    /**
     * Every list shares the same catalogue of 3 purposes, 3 features, 2 special purposes and 3
     * special features, so only the version, the single stack and the vendors differ between
     * calls.
     */
    private fun list(version: Int, stack: Stack, vararg vendors: Vendor) = VendorList(version).apply {
        purposesList = (1..3).map { Purpose(it, "P$it", languageMap = de("DE-P$it")) }
        featuresList = (1..3).map { Feature(it, "F$it") }
        specialPurposesList = (1..2).map { SpecialPurpose(it, "SP$it") }
        specialFeaturesList = (1..3).map { SpecialFeature(it, "SF$it") }
        stacksList = listOf(stack)
        vendorsList = vendors.toList()
    }

    @Test
    fun storedListLoadsBackWholeAndTranslatedAndReplacesThePrevious() = runBlocking {
        // This first list (version 1, stack 9, vendor 3) must leave no trace: the assertions below
        // find only stack 1 and vendors 8 and 10005.
        repository.storeVendorList(list(1, Stack(9, "Old", purposes = listOf(3)), vendor(3, listOf(3))))
        val stack = Stack(1, "S", purposes = listOf(1, 2), specialFeatures = listOf(3), languageMap = de("DE-S"))
        val full = Vendor(8, "A", listOf(1), listOf(2), listOf(3), listOf(1, 2), listOf(2, 3), listOf(1, 3))
        repository.storeVendorList(list(2, stack, full, vendor(10005, listOf(1))))

        val loaded = repository.loadVendorList()!!
        assertEquals(2, loaded.vendorListVersion)
        assertEquals(2, repository.getLatestVendorListVersion())
        assertFalse(repository.isVendorListEmpty())
        // getVendorIds gives {8} although the loaded list holds vendors 8 and 10005, so the two
        // reads disagree about vendor 10005.
        assertEquals(setOf(8), repository.getVendorIds())
        assertEquals(listOf(8, 10005), loaded.vendorsList!!.map { it.id })
        val v = loaded.vendorsList!!.first { it.id == 8 }
        // Each of the six id lists of vendor 8 holds different ids, so a mix-up between any two of
        // them would fail this check.
        assertEquals(
            listOf(full.purposes, full.legIntPurposes, full.flexiblePurposes, full.specialPurposes, full.features, full.specialFeatures),
            listOf(v.purposes, v.legIntPurposes, v.flexiblePurposes, v.specialPurposes, v.features, v.specialFeatures)
        )
        assertEquals(listOf(1, 2, 3), loaded.featuresList!!.map { it.id })
        assertEquals(listOf(1, 2), loaded.specialPurposesList!!.map { it.id })
        assertEquals("P1", loaded.purposesList!![0].name)
        assertEquals(listOf(1), loaded.stacksList!!.map { it.id })

        // Only the names change under the "de" tag; the stack's purpose and special feature ids
        // must come back unchanged.
        repository.tag = "de"
        val translated = repository.loadVendorList()!!
        assertEquals("DE-P1", translated.purposesList!![0].name)
        val s = translated.stacksList!!.single()
        assertEquals(listOf("DE-S", listOf(1, 2), listOf(3)), listOf(s.name, s.purposes, s.specialFeatures))
    }

    @Test
    fun savingAFetchedListSetsTheGvlUpdatedFlag() = runBlocking {
        val preferences = ConsentPreferences(PreferenceManager.getDefaultSharedPreferences(context))
        val stack = Stack(1, "S")
        suspend fun save(configured: Set<Int>?, vararg vendors: Vendor): Boolean {
            val configuration = Configuration(consentDataConfig = ConsentDataConfiguration(vendors = configured))
            repository.saveVendorList(list(1, stack, *vendors), configuration)
            return preferences.isGvlUpdated
        }
        // Baseline for the first comparison: vendors 1 and 2, each with purpose 1.
        repository.storeVendorList(list(1, stack, vendor(1, listOf(1)), vendor(2, listOf(1))))

        // No configured vendors: the id lists are compared.
        assertTrue(save(null, vendor(1, listOf(1)), vendor(3, listOf(1))))
        // Same vendors again: the previous save replaced the stored {1, 2} with {1, 3}, so nothing
        // differs now and the flag is false.
        assertFalse(save(null, vendor(1, listOf(1)), vendor(3, listOf(1))))
        // Configured vendors: only their entries are compared.
        assertTrue(save(setOf(1), vendor(1, listOf(2)), vendor(3, listOf(1))))
        // Only vendor 3 changed (purposes [1] to [3]); it is outside the configured set, so the
        // flag stays false.
        assertFalse(save(setOf(1), vendor(1, listOf(2)), vendor(3, listOf(3))))
        // The name alone changed here, so the comparison covers whole entries and not just their
        // purposes.
        assertTrue(save(setOf(1), vendor(1, listOf(2)).copy(name = "Renamed"), vendor(3, listOf(3))))
    }
}
