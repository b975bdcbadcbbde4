package com.renridex.poplib.manager

import io.reactivex.functions.Consumer


/**
 * Error consumer with an empty body that accepts a nullable throwable.
 */
internal object SyncTopicErrorIgnorer : Consumer<Throwable> {
    override fun accept(e: Throwable?) {
    }
}
