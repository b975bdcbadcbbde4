/*
 * Callback for a room-sync reply. When a JSON body is present, it is moved to the realm scheduler
 * and parsed by SyncRoomParseHandler, with errors swallowed. A null body only decrements
 * SyncCounter.count.
 */
package com.renridex.poplib.manager

import com.renridex.poplib.helpers.POPSchedulers
import org.json.JSONObject
import io.reactivex.Observable

internal class SyncRoomResponseHandler(val outer: SyncRoomRequestHandler) :
    Function2<JSONObject?, ErrorStatus?, Unit> {
    override fun invoke(json: JSONObject?, status: ErrorStatus?) {
        if (json != null) {
            // optInt returns 0 when new_save_point is absent or not numeric.
            val newSavePoint: Int = json.optInt("new_save_point")
            Observable.just(Pair<JSONObject, Int>(json, newSavePoint))
                .observeOn(POPSchedulers.realmSch())
                .doOnNext(SyncRoomParseHandler(this, newSavePoint))
                .doOnError(IgnoreSyncRoomSaveError)
                .subscribe(NoopSyncRoomSaved)
        } else {
            SyncCounter.count.decrementAndGet()
        }
    }

}
