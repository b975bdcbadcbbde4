package com.renridex.poplib.manager

import io.reactivex.functions.Consumer


/**
 * Empty error consumer, so any throwable it receives is discarded.
 */
internal object SyncTopicErrorDropper : Consumer<Throwable> {
    override fun accept(ignored: Throwable) {
    }
}
