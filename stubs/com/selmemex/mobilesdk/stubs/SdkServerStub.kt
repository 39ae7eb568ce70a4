// Stand-in (stubs/) for the SDK's server, which can't be had here; serves stubs/data.
package com.selmemex.mobilesdk.stubs

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * Stand-in for the SDK's server, which can't be had here: an in-process HTTP server on this
 * machine serving every path of RetrofitClient's services from the data files of stubs/data
 * (configuration, vendor list, translations, geolocation) and taking the posts of the two log
 * streams. Each accepted log is answered with a LogResponse carrying a growing sequence number,
 * and its JSON body is kept for the caller to read.
 *
 * Start it, point the SDK at the returned address (`ServerAddresses.useServer(stub.start())`),
 * and [stop] it to make the server unreachable.
 */
class SdkServerStub(private val dataDir: File = File("stubs/data")) {

    private val server = MockWebServer()
    private val sequenceNumber = AtomicLong(49_000_000_000L)

    /** JSON bodies posted to the audit-log stream, in arrival order. */
    val auditLogs: MutableList<String> = CopyOnWriteArrayList()

    /** JSON bodies posted to the daily-active-users stream, in arrival order. */
    val dauLogs: MutableList<String> = CopyOnWriteArrayList()

    /** Starts serving on a free local port and returns the base URL, ending in "/". */
    fun start(): String {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        })
        server.start()
        return server.url("/").toString()
    }

    fun stop() {
        server.shutdown()
    }

    private fun answer(request: RecordedRequest): MockResponse {
        // Paths are matched by their end, so any base path in front of them is accepted.
        val path = request.path.substringBefore('?')
        val fileName = path.substringAfterLast('/')
        return when {
            request.method == "POST" && path.endsWith("tcf-mobile-audit-logs-stream-prod/records") ->
                record(request, auditLogs, "shardId-000000000001")
            request.method == "POST" && path.endsWith("tcf-mobile-daily-active-users-prod/records") ->
                record(request, dauLogs, "shardId-000000000002")
            request.method != "GET" -> MockResponse().setResponseCode(405)
            path == "/" -> serve("geolocation.json")
            fileName == "gdpr-mobile-examplecorp.json" || fileName == "vendor-list.json" ||
                    LANGUAGE_FILE.matches(fileName) -> serve(fileName)
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun serve(fileName: String): MockResponse {
        val file = File(dataDir, fileName)
        if (!file.isFile) return MockResponse().setResponseCode(404)
        return MockResponse()
            .setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(file.readText(Charsets.UTF_8))
    }

    private fun record(request: RecordedRequest, into: MutableList<String>, shardId: String): MockResponse {
        val body = request.body.readUtf8()
        if (body.isBlank()) return MockResponse().setResponseCode(400)
        into.add(body)
        return MockResponse()
            .setHeader("Content-Type", "application/json")
            .setBody("{\"SequenceNumber\":\"${sequenceNumber.incrementAndGet()}\",\"ShardId\":\"$shardId\"}")
    }

    private companion object {
        val LANGUAGE_FILE = Regex("purposes-[a-z]{2}\\.json")
    }
}
