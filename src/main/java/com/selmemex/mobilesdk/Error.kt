/*
 * Holds a human-readable failure message as an immutable value.
 */
package com.selmemex.mobilesdk

data class Error(val message: String)
