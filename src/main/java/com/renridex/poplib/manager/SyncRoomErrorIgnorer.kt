package com.renridex.poplib.manager

import io.reactivex.functions.Consumer


/**
 * Error consumer that ignores the throwable passed to it.
 */
internal object SyncRoomErrorIgnorer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}
