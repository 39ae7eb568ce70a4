package com.selmemex.mobilesdk.network

/**
 * The one setting of the server addresses the SDK talks to: the base URL each RetrofitClient is
 * built against, one per service. Each fetch and upload reads it when it runs, so a run or test
 * can point the SDK at another server (such as the stand-in of stubs/) with [useServer].
 */
object ServerAddresses {

    /** Base of the configuration JSON (gdpr-mobile-examplecorp.json). */
    var configuration = "https://config.example/"

    /** Base of the global vendor list (vendor-list.json). */
    var vendorList = "https://vendor-list.example/"

    /** Base of the vendor list translations (purposes-{language}.json). */
    var translations = "https://vendor-list.example/"

    /** Geolocation answers at the root of this host. */
    var geolocation = "https://geolocation.example/"

    /** Base of the audit-log and daily-active-user streams. */
    var logs = "https://log-collector.example/kinesis/streams/"

    /**
     * Points every service at one server, e.g. "http://127.0.0.1:8080/" (a missing trailing slash
     * is added, as Retrofit needs one).
     */
    fun useServer(baseUrl: String) {
        val base = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        configuration = base
        vendorList = base
        translations = base
        geolocation = base
        logs = base
    }
}
