package com.renridex.poplib.manager

import i.a.p.c

internal class AccountSyncLogoutCallback(private val outer: AccountSyncRequest) :
    c<String> {
    override fun accept(s: String) {
        // onLogout is optional; when it is null, nothing is called
        outer.outer.onLogout?.invoke()
    }

}
