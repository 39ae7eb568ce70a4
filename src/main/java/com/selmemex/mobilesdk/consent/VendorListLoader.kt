package com.selmemex.mobilesdk.consent

import android.content.Context
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.util.Logger
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import java.io.IOException

/**
 * Loads the bundled vendor list from assets.
 */
internal class VendorListLoader(
    private val context: Context
) {

    /**
     * The buffer is sized by available() and filled by a single read call.
     */
    private fun readAssetText(fileName: String): String? {
        return try {
            val inputStream = context.resources.assets.open(fileName)
            val fileContents = ByteArray(inputStream.available())
            inputStream.run {
                read(fileContents)
                close()
            }

            String(fileContents, Charsets.UTF_8)
        } catch (e: IOException) {
            // Only IOException is caught; the failure is logged and null returned.
            Logger.logError(this, "Load file from assets failed. $e")
            null
        }
    }

    /**
     * Create a VendorList from a JSON file.
     *
     * @param jsonFileName JSON file name to load from.
     * @return Reference to the new vendor list model.
     */
    fun loadVendorList(jsonFileName: String): VendorList? {
        val assetsJson = readAssetText(jsonFileName)

        // A missing, empty or whitespace-only file yields null without parsing.
        return if (assetsJson.isNullOrBlank()) {
            null
        } else {
            // Malformed JSON is not caught here, so the decoding exception reaches the caller.
            val json = Json {
                ignoreUnknownKeys = true
            }
            // Ensure any unknown or new properties in the model are ignored
            json.decodeFromString(assetsJson)
        }
    }
}
