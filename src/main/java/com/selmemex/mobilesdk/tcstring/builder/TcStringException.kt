package com.selmemex.mobilesdk.tcstring.builder

/**
 * Thrown when a TC string cannot be built or read.
 */
open class TcStringException(message: String?) : RuntimeException(message)
