package com.renridex.poplib.manager

import i.a.p.c
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import unnamed.SyncCounter

internal class AccountSyncResponseHandler(private val lambda: SyncAccountLambda,
                                          private val contactSyncReqd: Ref.BooleanRef) : c<JSONObject> {
    override fun accept(result: JSONObject?) {
        // result!! throws on a null result. The flag is shared with AccountSyncCompletion, which
        // reads it later.
        contactSyncReqd.element = lambda.manager.parseAccountSync(result!!)
        lambda.manager.isAccSyncRunning = false
        // On success the cleanup happens here; AccountSyncErrorLogger does the same on failure.
        SyncCounter.instance.decrementAndGet()
    }
}
