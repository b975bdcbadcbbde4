package com.renridex.poplib.manager

import i.a.p.c

/**
 * Takes a Throwable and drops it without logging.
 */
internal object SyncTopicErrorDropper : c<Throwable> {
    override fun accept(ignored: Throwable) {
    }
}
