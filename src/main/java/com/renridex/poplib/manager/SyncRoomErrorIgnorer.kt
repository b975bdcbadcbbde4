package com.renridex.poplib.manager

import i.a.p.c

/**
 * Takes a Throwable and discards it without logging.
 */
internal object SyncRoomErrorIgnorer : c<Throwable> {
    override fun accept(e: Throwable) {
    }
}
