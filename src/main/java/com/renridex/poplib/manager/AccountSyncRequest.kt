package com.renridex.poplib.manager

/**
 * An account sync asked of the server, held by what handles its answer (AccountLogoutHandler,
 * AccountSyncLogoutCallback).
 */
internal class AccountSyncRequest(val outer: POPSyncManager)
