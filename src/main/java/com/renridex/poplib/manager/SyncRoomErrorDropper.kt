package com.renridex.poplib.manager

import i.a.p.c

/**
 * Takes a Throwable and drops it; nothing is logged.
 */
internal object SyncRoomErrorDropper : c<Throwable> {
    override fun accept(ignored: Throwable) {
    }
}
