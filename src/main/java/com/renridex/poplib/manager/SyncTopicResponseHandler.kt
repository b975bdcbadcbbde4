package com.renridex.poplib.manager

import com.renridex.poplib.helpers.POPSchedulers
import org.json.JSONObject
import io.reactivex.Observable

internal class SyncTopicResponseHandler(val outer: SyncTopicRequestHandler) :
    Function2<JSONObject?, ErrorStatus?, Unit> {
    override fun invoke(result: JSONObject?, status: ErrorStatus?) {
        // any error status skips parsing even with a body, unlike the room handler, which checks
        // only the body
        if (status == null && result != null) {
            val newSavePoint: Int = result.optInt("new_save_point")
            Observable.g(Pair<JSONObject, Int>(result, newSavePoint))
                .h(POPSchedulers.realmSch())
                .e(IgnoreSyncTopicSaveError)
                .j(SyncTopicParseHandler(this, result))
            POPNotificationManager.notifyUpdate()
        }
    }

}
