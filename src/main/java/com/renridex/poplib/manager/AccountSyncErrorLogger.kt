/*
 * Handles a failed account sync pipeline: it clears the running flag, lowers the shared sync
 * counter and prints the stack trace.
 */
package com.renridex.poplib.manager

import io.reactivex.functions.Consumer

internal class AccountSyncErrorLogger(private val lambda: SyncAccountLambda) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        lambda.manager.isAccSyncRunning = false
        SyncCounter.count.decrementAndGet()
        e.printStackTrace()
        val message = "Error in Sync Account : " + e.message
    }
}
