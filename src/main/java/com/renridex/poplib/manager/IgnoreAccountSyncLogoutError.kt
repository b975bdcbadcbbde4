/*
 * Error consumer that drops any Throwable it receives, reporting nothing.
 */
package com.renridex.poplib.manager

import io.reactivex.functions.Consumer


internal object IgnoreAccountSyncLogoutError : Consumer<Throwable> {
    override fun accept(e: Throwable) {}

}
