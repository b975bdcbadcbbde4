package com.renridex.poplib.manager

import i.a.p.c

internal object IgnoreAccountSyncLogoutError : c<Throwable> {
    /**
     * errors from the logout step are dropped
     */
    override fun accept(e: Throwable) {}

}
