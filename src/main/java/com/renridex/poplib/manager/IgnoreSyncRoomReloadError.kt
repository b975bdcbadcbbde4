package com.renridex.poplib.manager

import i.a.p.c

internal object IgnoreSyncRoomReloadError : c<Throwable> {
    /**
     * reload errors are dropped with no retry or state change
     */
    override fun accept(e: Throwable) {}

}
