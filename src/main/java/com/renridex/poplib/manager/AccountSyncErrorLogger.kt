package com.renridex.poplib.manager

import i.a.p.c
import unnamed.SyncCounter

internal class AccountSyncErrorLogger(private val lambda: SyncAccountLambda) : c<Throwable> {
    override fun accept(e: Throwable) {
        // Same cleanup as AccountSyncResponseHandler, so an error also clears isAccSyncRunning and
        // decrements SyncCounter.
        lambda.manager.isAccSyncRunning = false
        SyncCounter.instance.decrementAndGet()
        e.printStackTrace()
        val message = "Error in Sync Account : " + e.message
    }
}
