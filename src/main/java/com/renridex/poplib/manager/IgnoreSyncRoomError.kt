/*
 * Swallows any Throwable passed to it, so the error stops here.
 */
package com.renridex.poplib.manager

import io.reactivex.functions.Consumer


internal object IgnoreSyncRoomError : Consumer<Throwable> {
    override fun accept(e: Throwable) {}

}
