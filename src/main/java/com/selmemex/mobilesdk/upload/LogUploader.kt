/*
 * Builds one audit record when constructed and uploads it to the logs service, keeping it locally
 * if the upload fails. The record is either the supplied LogData or one assembled from stored
 * consent preferences, configuration, the parsed TC string and a consent-rates event, wrapped with
 * a random request ID. uploadLog posts it through Retrofit, and a non-success response or any
 * exception routes to saveFailedLog, which writes the record's data to the repository. The record
 * is fixed at construction, so repeated uploads from one instance send the same request ID and
 * data.
 */
package com.selmemex.mobilesdk.upload

import android.os.Build
import com.selmemex.mobilesdk.ConfigHolder
import com.selmemex.mobilesdk.consent.ConsentPreferences
import com.selmemex.mobilesdk.database.PrivacyDataRepository
import com.selmemex.mobilesdk.model.AuditLog
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.LogData
import com.selmemex.mobilesdk.model.TCStringDataRequest
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.network.RetrofitClient
import com.selmemex.mobilesdk.tcstring.builder.EncodedConsent
import com.selmemex.mobilesdk.tcstring.builder.TcStringCodec
import com.selmemex.mobilesdk.time.ClockProvider
import com.selmemex.mobilesdk.util.Logger
import com.selmemex.mobilesdk.util.TcStringMapper
import java.util.UUID

internal class LogUploader(
  private val logData: LogData?,
  private val preferences: ConsentPreferences?,
  private val configurationProvider: ConfigHolder?,
  private val logDatabase: PrivacyDataRepository?,
  private val vendorList: VendorList?,
  private val eventOrigin: EventOrigin?
) {

  /**
   * Initialized after the constructor parameters are assigned, so createAuditLog can read them.
   */
  private val auditLog: AuditLog = createAuditLog()

  // Uses the given log data, or builds it from the current consent state and configuration
  private fun createAuditLog(): AuditLog {
    val auditLogData = logData
      ?: let {
        val identifier = preferences?.auditId.orEmpty()
        val model = Build.MODEL
        // The configuration version is stored as the account ID, falling back to 0 when no
        // configuration is available.
        val accountId = configurationProvider?.getConfiguration()?.configurationVersion ?: 0
        val tcString =  preferences?.tcString.orEmpty()
        val acString = preferences?.addtlConsent.orEmpty()
        // An empty TC string is not parsed, so encodedConsent ends up null.
        val parsedTCString = if (tcString.isNotEmpty()) {
          TcStringCodec().parse(tcString)
        } else {
          null
        }
        val appId = configurationProvider?.getConfiguration()?.appId ?: ""
        val gdprApplies = preferences?.gdprApplies
        val tcfCompliant = false
        val consentRatesEvent = ConsentRatesEventFactory.create(tcString, acString, vendorList, configurationProvider, gdprApplies, tcfCompliant)
        ConsentRatesEventFactory.populate(consentRatesEvent, preferences)
        val timestamp = ClockProvider.currentDate().time
        LogData(
          userId = identifier,
          deviceManufacturer = model,
          encodedConsent = toTcStringRequest(parsedTCString),
          accountId = accountId,
          os = "Android",
          tcString = tcString,
          acString = acString,
          usPrivacyString = "1",
          logOrigin = eventOrigin.toString(),
          appId = appId,
          consentRatesEvent = consentRatesEvent.toString(),
          timestamp = timestamp
        )
      }

    // Each instance gets a fresh random UUID as its request ID.
    return AuditLog(
      requestId = UUID.randomUUID().toString(),
      data = auditLogData
    )
  }

  private fun toTcStringRequest(encodedConsent: EncodedConsent?): TCStringDataRequest? {
    return encodedConsent?.let { TcStringMapper.toRequest(it) }
  }

  suspend fun uploadLog(retrofitClient: RetrofitClient) {
    try {
      val response = retrofitClient.getLogsService().postAuditLog(auditLog)
      // Retrofit's isSuccessful is true only for 2xx status codes.
      if (response.isSuccessful) {
        Logger.d(this, "Log upload success. Log data: $auditLog")
        Logger.d(this, "Log upload success. Response data: $response")
      } else {
        saveFailedLog("message: ${response.message()}, error code: ${response.code()}")
      }
    } catch (e: Exception) {
      saveFailedLog("${e.message}")
    }
  }

  private suspend fun saveFailedLog(response: String) {
    Logger.e(this, "Log upload fail. Log data: $auditLog, saving log to database")
    Logger.e(this, "Log upload fail. Response data: $response, saving log to database")

    // When logDatabase is null, the failed record is only logged and not stored.
    logDatabase?.saveLog(auditLog.data)
  }
}
