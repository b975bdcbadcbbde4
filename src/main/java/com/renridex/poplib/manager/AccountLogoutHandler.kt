/*
 * Ignores the emitted string and logs out through POPAuthManager using the sync manager's context.
 */
package com.renridex.poplib.manager

import io.reactivex.functions.Consumer


internal class AccountLogoutHandler(private val outer: AccountSyncRequest) : Consumer<String> {
    override fun accept(s: String) {
        POPAuthManager.getInstance(outer.outer.context).logout()
    }

}
