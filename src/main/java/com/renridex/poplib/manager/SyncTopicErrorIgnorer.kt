package com.renridex.poplib.manager

import i.a.p.c

/**
 * accept takes Throwable?, so a null error is accepted too; either way it is ignored.
 */
internal object SyncTopicErrorIgnorer : c<Throwable> {
    override fun accept(e: Throwable?) {
    }
}
