package com.renridex.poplib.manager

import i.a.p.c

internal object IgnoreAccountSyncError : c<Throwable> {
    /**
     * account sync failures are dropped, with no retry
     */
    override fun accept(e: Throwable) {}

}
