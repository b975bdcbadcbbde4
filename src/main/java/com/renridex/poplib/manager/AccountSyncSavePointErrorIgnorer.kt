package com.renridex.poplib.manager

import i.a.p.c

/**
 * Takes a Throwable and does nothing; it is neither logged nor rethrown.
 */
internal object AccountSyncSavePointErrorIgnorer : c<Throwable> {
    override fun accept(e: Throwable) {
    }
}
