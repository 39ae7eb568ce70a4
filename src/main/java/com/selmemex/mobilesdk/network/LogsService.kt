/*
 * Retrofit POST calls that send audit and daily-active-user log records as JSON bodies to two
 * separate record streams. Each returns a LogResponse wrapped in a Response, so HTTP error
 * statuses arrive as values rather than exceptions.
 */
package com.selmemex.mobilesdk.network

import com.selmemex.mobilesdk.model.AuditLog
import com.selmemex.mobilesdk.model.DauLog
import com.selmemex.mobilesdk.model.LogResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface LogsService {

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("tcf-mobile-audit-logs-stream-prod/records")
    suspend fun postAuditLog(@Body log: AuditLog): Response<LogResponse>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("tcf-mobile-daily-active-users-prod/records")
    suspend fun postDauLog(@Body log: DauLog): Response<LogResponse>
}
