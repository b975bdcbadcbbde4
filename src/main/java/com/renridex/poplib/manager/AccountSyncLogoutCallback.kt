/*
 * Ignores the emitted string and invokes onLogout, which does nothing when onLogout is null.
 */
package com.renridex.poplib.manager

import io.reactivex.functions.Consumer


internal class AccountSyncLogoutCallback(private val outer: AccountSyncRequest) :
    Consumer<String> {
    override fun accept(s: String) {
        outer.outer.onLogout?.invoke()
    }

}
