package com.renridex.poplib.manager

import i.a.p.c

internal class AccountLogoutHandler(private val outer: AccountSyncRequest) : c<String> {
    override fun accept(s: String) {
        // the emitted value is ignored; any emission logs the user out
        POPAuthManager.getInstance(outer.outer.context).logout()
    }

}
