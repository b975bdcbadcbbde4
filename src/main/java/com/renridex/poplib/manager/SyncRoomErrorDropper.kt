package com.renridex.poplib.manager

import io.reactivex.functions.Consumer


/**
 * Error consumer whose body is empty, so the throwable is dropped.
 */
internal object SyncRoomErrorDropper : Consumer<Throwable> {
    override fun accept(ignored: Throwable) {
    }
}
