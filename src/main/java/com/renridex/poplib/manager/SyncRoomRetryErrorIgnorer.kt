package com.renridex.poplib.manager

import io.reactivex.functions.Consumer


/**
 * Error consumer that takes a throwable and does nothing.
 */
internal object SyncRoomRetryErrorIgnorer : Consumer<Throwable> {
    override fun accept(ignored: Throwable) {
    }
}
