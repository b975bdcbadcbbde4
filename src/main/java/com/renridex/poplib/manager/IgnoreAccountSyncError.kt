/*
 * Error consumer that swallows any Throwable without logging or rethrowing it.
 */
package com.renridex.poplib.manager

import io.reactivex.functions.Consumer


internal object IgnoreAccountSyncError : Consumer<Throwable> {
    override fun accept(e: Throwable) {}

}
