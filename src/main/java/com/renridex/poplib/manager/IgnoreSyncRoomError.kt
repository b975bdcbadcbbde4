package com.renridex.poplib.manager

import i.a.p.c

internal object IgnoreSyncRoomError : c<Throwable> {
    /**
     * room sync errors stop here, with no retry
     */
    override fun accept(e: Throwable) {}

}
