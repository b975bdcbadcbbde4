package com.renridex.poplib.manager

import i.a.p.c

/**
 * topic sync failures end here, with no retry
 */
internal object IgnoreSyncTopicError : c<Throwable> {
    override fun accept(t: Throwable) {
        // Do nothing
    }

}
