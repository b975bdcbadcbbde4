package com.renridex.poplib.manager

import i.a.p.c

internal object IgnoreSyncRoomSaveError : c<Throwable> {
    /**
     * a parse error here skips the counter decrement in SyncRoomParseHandler
     */
    override fun accept(e: Throwable) {}

}
