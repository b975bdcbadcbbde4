package com.renridex.poplib.manager

import i.a.p.c

/**
 * Takes a Throwable and ignores it; nothing is logged.
 */
internal object SyncTopicRetryErrorIgnorer : c<Throwable> {
    override fun accept(ignored: Throwable) {
    }
}
