/*
 * Forwards debug and verbose messages to android.util.Log under the caller's tag.
 */
package com.renridex.poplib.helpers

import android.util.Log

/**
 * Debug logging.
 */
object LogDebug {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun v(tag: String, message: String) {
        Log.v(tag, message)
    }
}
