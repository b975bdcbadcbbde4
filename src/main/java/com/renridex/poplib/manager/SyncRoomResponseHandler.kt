package com.renridex.poplib.manager

import com.renridex.poplib.helpers.POPSchedulers
import i.a.h_2
import org.json.JSONObject
import unnamed.SyncCounter

internal class SyncRoomResponseHandler(val outer: SyncRoomRequestHandler) :
    Function2<JSONObject?, ErrorStatus?, Unit> {
    override fun invoke(json: JSONObject?, status: ErrorStatus?) {
        if (json != null) {
            // optInt gives 0 when the key is missing or not a number
            val newSavePoint: Int = json.optInt("new_save_point")
            h_2.g(Pair<JSONObject, Int>(json, newSavePoint))
                .h(POPSchedulers.realmSch())
                .f(SyncRoomParseHandler(this, newSavePoint))
                .e(IgnoreSyncRoomSaveError)
                .j(NoopSyncRoomSaved)
        } else {
            // no body means nothing gets parsed, so the counter is released here instead
            SyncCounter.counter.decrementAndGet()
        }
    }

}
