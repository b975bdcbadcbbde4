package com.renridex.poplib.manager

import i.a.p.c

internal object IgnoreSyncRoomTopicError : c<Throwable> {
    /**
     * a failed topic sync leaves the room sync going
     */
    override fun accept(e: Throwable) {}

}
