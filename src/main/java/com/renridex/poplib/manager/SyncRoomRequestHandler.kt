/*
 * On each emitted string, which it ignores, it requests a room sync for uid and passes the reply
 * to SyncRoomResponseHandler. The request uses the IntRef savePoint's value at the time accept
 * runs.
 */
package com.renridex.poplib.manager

import kotlin.jvm.internal.Ref
import io.reactivex.functions.Consumer

internal class SyncRoomRequestHandler(
    private val savePoint: Ref.IntRef,
    val outer: POPSyncManager,
    val uid: String,
    val latestSavePoint: Int
) : Consumer<String> {
    override fun accept(s: String) {
        POPApiManager
            .syncRoom(savePoint.element, uid, SyncRoomResponseHandler(this))
    }
}
