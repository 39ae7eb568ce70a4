/*
 * Defines a vendor record that is both serializable and a Room row, but only id, name and
 * policyUrl are stored columns, because the list and overflow fields are @Ignore. Read-only
 * properties derive the vendor's category and its TC string id from the id and two offsets.
 */
package com.selmemex.mobilesdk.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.selmemex.mobilesdk.ConsentSdk.Companion.ATP_VENDOR_OFFSET
import com.selmemex.mobilesdk.ConsentSdk.Companion.CUSTOM_VENDOR_OFFSET
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "vendors")
data class Vendor(
    @PrimaryKey(autoGenerate = false) var id: Int,
    var name: String? = null,
    @Ignore var purposes: List<Int>? = null,
    @Ignore var legIntPurposes: List<Int>? = null,
    @Ignore var flexiblePurposes: List<Int>? = null,
    @Ignore var specialPurposes: List<Int>? = null,
    @Ignore var features: List<Int>? = null,
    @Ignore var specialFeatures: List<Int>? = null,
    var policyUrl: String? = null,
    @Ignore var overflow: Overflow? = null
) {
    /**
     * The no-argument constructor fills in a zero id, empty strings, empty lists and no overflow.
     */
    constructor() : this(
        0,
        "",
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList(),
        "",
        null
    )

    /**
     * The comparison is strict, so an id exactly equal to ATP_VENDOR_OFFSET does not count as ATP.
     */
    val isFromATPList: Boolean
        get() = id > ATP_VENDOR_OFFSET

    // Ids above 10000 are offset; the TC string carries the id without that offset.
    val idForTCString: Int
        get() {
            // For example, id = CUSTOM_VENDOR_OFFSET + 5 returns 5, while an id equal to the
            // offset is returned unchanged.
            if (id > CUSTOM_VENDOR_OFFSET) {
                return id - CUSTOM_VENDOR_OFFSET
            }
            return id
        }

    /**
     * This uses the same strict test as idForTCString, so exactly the custom vendors get the
     * shifted id.
     */
    val isCustom: Boolean
        get() {
            return id > CUSTOM_VENDOR_OFFSET
        }
}
