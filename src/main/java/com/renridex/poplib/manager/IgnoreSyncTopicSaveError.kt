package com.renridex.poplib.manager

import i.a.p.c

internal object IgnoreSyncTopicSaveError : c<Throwable> {
    /**
     * errors while saving a topic sync are dropped
     */
    override fun accept(e: Throwable) {}

}
