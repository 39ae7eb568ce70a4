/*
 * Holds a nullable list of LangTopic entries for each of the two-letter keys below, and supports
 * both kotlinx serialization and Android's Parcelable. Android rebuilds instances through the
 * CREATOR companion, which hands the Parcel to the secondary constructor.
 */
package com.selmemex.mobilesdk.model.configuration

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so the call this() below yields an instance with no lists, and
 * decoding accepts input that omits any key.
 */
@Serializable
data class Topics (
    val en: List<LangTopic>?= null,
    val at: List<LangTopic>?= null,
    val be: List<LangTopic>?= null,
    val bg: List<LangTopic>?= null,
    val ca: List<LangTopic>?= null,
    val hr: List<LangTopic>?= null,
    val cy: List<LangTopic>?= null,
    val cs: List<LangTopic>?= null,
    val da: List<LangTopic>?= null,
    val de: List<LangTopic>?= null,
    val sv: List<LangTopic>?= null,
    val fi: List<LangTopic>?= null,
    val fr: List<LangTopic>?= null,
    val el: List<LangTopic>?= null,
    val et: List<LangTopic>?= null,
    val hu: List<LangTopic>?= null,
    val ie: List<LangTopic>?= null,
    val it: List<LangTopic>?= null,
    val lv: List<LangTopic>?= null,
    val lt: List<LangTopic>?= null,
    val ja: List<LangTopic>?= null,
    val mt: List<LangTopic>?= null,
    val nl: List<LangTopic>?= null,
    val no: List<LangTopic>?= null,
    val pl: List<LangTopic>?= null,
    val pt: List<LangTopic>?= null,
    val ro: List<LangTopic>?= null,
    val ru: List<LangTopic>?= null,
    val sk: List<LangTopic>?= null,
    val sl: List<LangTopic>?= null,
    val si: List<LangTopic>?= null,
    val es: List<LangTopic>?= null,
    val se: List<LangTopic>?= null,
    val tr: List<LangTopic>?= null,
    val zh: List<LangTopic>?= null,
): Parcelable {
    constructor(parcel: Parcel) : this() {
        TODO("en")
    }

    /**
     * Returns 0 because no contents are flagged as file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    /**
     * Android looks up the static field named CREATOR, so this companion must keep that name.
     */
    companion object CREATOR : Parcelable.Creator<Topics> {
        override fun createFromParcel(parcel: Parcel): Topics {
            return Topics(parcel)
        }

        /**
         * Returns a null-filled array of the requested size for the framework to populate.
         */
        override fun newArray(size: Int): Array<Topics?> {
            return arrayOfNulls(size)
        }
    }
}
