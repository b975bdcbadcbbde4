package com.renridex.poplib.helpers

import android.os.HandlerThread

/**
 * A background thread with its own looper, started at once, so its looper is ready to be used.
 */
class POPHandler(name: String = "POPHandler") : HandlerThread(name) {
    init {
        start()
    }
}
