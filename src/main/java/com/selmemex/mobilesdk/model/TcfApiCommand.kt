/*
 * Pairs each of the four TCF API commands with its command-name string.
 */
package com.selmemex.mobilesdk.model

internal enum class TcfApiCommand(val commandName: String) {
    GET_TC_DATA("getTCData"),
    PING("ping"),
    ADD_EVENT_LISTENER("addEventListener"),
    REMOVE_EVENT_LISTENER("removeEventListener")
}
