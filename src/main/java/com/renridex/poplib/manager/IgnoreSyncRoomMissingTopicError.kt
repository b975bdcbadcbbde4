/*
 * Error handler for missing-topic resyncs that silently discards every Throwable.
 */
package com.renridex.poplib.manager

import io.reactivex.functions.Consumer


internal object IgnoreSyncRoomMissingTopicError : Consumer<Throwable> {
    override fun accept(e: Throwable) {}

}
