/*
 * Callback for the account sync request. Given a result, it reads new_save_point, and on the Realm
 * scheduler stores the payload, saves that save point and then runs the completion step, with the
 * error logger taking any failure. Given no result, it clears the running flag, lowers the sync
 * counter and calls completion at once.
 */
package com.renridex.poplib.manager

import com.renridex.poplib.helpers.POPSchedulers
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import io.reactivex.Observable

internal class SyncAccountLambda(val manager: POPSyncManager, val savePoint: Int, val completion: () -> Unit) : (JSONObject?, ErrorStatus?) -> Unit {
    override fun invoke(result: JSONObject?, errorStatus: ErrorStatus?) {
        if (result != null) {
            val contactSyncReqd = Ref.BooleanRef()
            contactSyncReqd.element = false
            // getInt throws if new_save_point is missing or not numeric, and that happens before
            // any pipeline starts.
            val newSavePoint = result.getInt("new_save_point")
            val message = "--Sync Acc - Synced Account to savePoint $newSavePoint"
            // The new save point is stored only after the payload has been handled.
            Observable.just(result)
                    .observeOn(POPSchedulers.realmSch())
                    .doOnError(AccountSyncSavePointErrorIgnorer)
                    .doOnNext(AccountSyncResponseHandler(this, contactSyncReqd))
                    .doOnNext { POPAuthManager.getInstance(manager.context).saveAccountSavePoint(newSavePoint) }
                    .subscribe(AccountSyncCompletion(this, contactSyncReqd)
                            , AccountSyncErrorLogger(this))
        } else {
            manager.isAccSyncRunning = false
            SyncCounter.count.decrementAndGet()
            completion()
            val message = "Error in Sync Account : $errorStatus"
        }
    }
}
