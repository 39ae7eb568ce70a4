/*
 * Thrown by TcStringBuilder.build when a required field was never set.
 */
package com.selmemex.mobilesdk.tcstring.builder

class IncompleteBuilderException(message: String?) : TcStringException(message)
