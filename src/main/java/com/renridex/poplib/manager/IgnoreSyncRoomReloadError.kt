/*
 * Error consumer that discards any Throwable without side effects.
 */
package com.renridex.poplib.manager

import io.reactivex.functions.Consumer


internal object IgnoreSyncRoomReloadError : Consumer<Throwable> {
    override fun accept(e: Throwable) {}

}
