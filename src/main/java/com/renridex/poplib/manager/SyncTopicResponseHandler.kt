/*
 * Callback for a topic-sync reply. A reply is handled only when it has no error status and a
 * non-null body; any other reply is dropped. The pair is moved to the realm scheduler and parsed
 * by SyncTopicParseHandler.
 */
package com.renridex.poplib.manager

import com.renridex.poplib.helpers.POPSchedulers
import org.json.JSONObject
import io.reactivex.Observable
import io.reactivex.functions.Action

internal class SyncTopicResponseHandler(val outer: SyncTopicRequestHandler) :
    Function2<JSONObject?, ErrorStatus?, Unit> {
    override fun invoke(result: JSONObject?, status: ErrorStatus?) {
        if (status == null && result != null) {
            // A missing or non-numeric new_save_point becomes 0.
            val newSavePoint: Int = result.optInt("new_save_point")
            // Observable.just completes after its single item, so notifyUpdate runs once after a
            // successful parse. If parsing throws, IgnoreSyncTopicSaveError swallows the error and
            // notifyUpdate is skipped.
            Observable.just(Pair<JSONObject, Int>(result, newSavePoint))
                .observeOn(POPSchedulers.realmSch())
                .doOnError(IgnoreSyncTopicSaveError)
                .subscribe(SyncTopicParseHandler(this, result), IgnoreSyncTopicSaveError,
                    Action { POPNotificationManager.notifyUpdate() })
        }
    }

}
