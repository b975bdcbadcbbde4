/*
 * Error handler for scheduled topic syncs that discards every Throwable.
 */
package com.renridex.poplib.manager

import io.reactivex.functions.Consumer


internal object IgnoreSyncRoomTopicError : Consumer<Throwable> {
    override fun accept(e: Throwable) {}

}
