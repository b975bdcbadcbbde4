package com.renridex.poplib.manager

import i.a.p.c

internal object IgnoreSyncRoomMissingTopicError : c<Throwable> {
    /**
     * a failed resync of a missing topic is dropped
     */
    override fun accept(e: Throwable) {}

}
