/*
 * Swallows any Throwable from the room save chain without reporting it.
 */
package com.renridex.poplib.manager

import io.reactivex.functions.Consumer


internal object IgnoreSyncRoomSaveError : Consumer<Throwable> {
    override fun accept(e: Throwable) {}

}
