package com.renridex.poplib.manager

import android.util.Log

/**
 * Logs an error met while parsing a sync answer.
 */
internal object ParseLogger {
    private const val TAG = "ParseLogger"

    fun log(e: Throwable) {
        Log.e(TAG, "Sync parse error", e)
    }
}
