package com.renridex.poplib.manager

import i.a.p.c
import kotlin.jvm.internal.Ref

internal class SyncRoomRequestHandler(
    private val savePoint: Ref.IntRef,
    val outer: POPSyncManager,
    val uid: String,
    val latestSavePoint: Int
) : c<String> {
    override fun accept(s: String) {
        // savePoint is read at call time, so later writes to the shared IntRef are used
        POPApiManager
            .syncRoom(savePoint.element, uid, SyncRoomResponseHandler(this))
    }
}
