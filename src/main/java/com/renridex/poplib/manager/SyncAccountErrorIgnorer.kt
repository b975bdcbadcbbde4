package com.renridex.poplib.manager

import i.a.p.c

/**
 * Takes a Throwable and does nothing with it; it is not logged or rethrown.
 */
internal object SyncAccountErrorIgnorer : c<Throwable> {
    override fun accept(e: Throwable) {
    }
}
