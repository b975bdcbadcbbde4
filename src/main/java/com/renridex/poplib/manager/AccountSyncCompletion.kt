/*
 * Final success step of the account sync pipeline: once the payload is stored and the new save
 * point saved, it notifies listeners, starts downloading everything, then runs the caller's
 * completion.
 */
package com.renridex.poplib.manager

import kotlin.jvm.internal.Ref
import org.json.JSONObject
import io.reactivex.functions.Consumer

internal class AccountSyncCompletion(private val lambda: SyncAccountLambda,
                                     private val contactSyncReqd: Ref.BooleanRef) : Consumer<JSONObject> {

    override fun accept(ignored: JSONObject?) {
        POPNotificationManager.notifySyncAccount()
        if (!contactSyncReqd.element) {
            val savePoint = lambda.savePoint
        }
        POPDownloadManager.getInstance(lambda.manager.context).downloadAll()

        lambda.completion()
    }


}
