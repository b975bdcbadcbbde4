package com.renridex.poplib.manager

import i.a.p.c
import kotlin.jvm.internal.Ref
import org.json.JSONObject

internal class AccountSyncCompletion(private val lambda: SyncAccountLambda,
                                     private val contactSyncReqd: Ref.BooleanRef) : c<JSONObject> {

    /**
     * Notifies listeners and starts downloads, then calls the caller's completion last on every
     * path through this method.
     */
    override fun accept(ignored: JSONObject?) {
        POPNotificationManager.notifySyncAccount()
        if (!contactSyncReqd.element) {
            val savePoint = lambda.savePoint
        }
        POPDownloadManager.getInstance(lambda.manager.context).downloadAll()

        lambda.completion()
    }


}
