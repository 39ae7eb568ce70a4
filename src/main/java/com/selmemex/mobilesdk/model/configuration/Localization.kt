/*
 * Holds one optional LangLocalization per two-letter key in a serializable configuration model.
 * With kotlinx.serialization, each property name is the key it is read from and written to.
 * Because every entry defaults to null, a key missing from the input decodes as null rather than
 * failing.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * Only en is declared var, so it alone can be reassigned after decoding. The other entries can
 * change only by building a new instance, for example with copy().
 */
@Serializable
data class Localization(
    var en: LangLocalization? = null,
    val at: LangLocalization? = null,
    val be: LangLocalization? = null,
    val bg: LangLocalization? = null,
    val ca: LangLocalization? = null,
    val hr: LangLocalization? = null,
    val cy: LangLocalization? = null,
    val cs: LangLocalization? = null,
    val da: LangLocalization? = null,
    val fi: LangLocalization? = null,
    val fr: LangLocalization? = null,
    val de: LangLocalization? = null,
    val sv: LangLocalization? = null,
    val el: LangLocalization? = null,
    val et: LangLocalization? = null,
    val hu: LangLocalization? = null,
    val ie: LangLocalization? = null,
    val it: LangLocalization? = null,
    val ja: LangLocalization? = null,
    val lv: LangLocalization? = null,
    val lt: LangLocalization? = null,
    val mt: LangLocalization? = null,
    val nl: LangLocalization? = null,
    val no: LangLocalization? = null,
    val pl: LangLocalization? = null,
    val pt: LangLocalization? = null,
    val ro: LangLocalization? = null,
    val ru: LangLocalization? = null,
    val sk: LangLocalization? = null,
    val sl: LangLocalization? = null,
    val si: LangLocalization? = null,
    val es: LangLocalization? = null,
    val se: LangLocalization? = null,
    val tr: LangLocalization? = null,
    val zh: LangLocalization? = null,
)
