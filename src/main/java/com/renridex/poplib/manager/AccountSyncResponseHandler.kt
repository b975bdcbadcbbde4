package com.renridex.poplib.manager

import io.realm.Realm
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import io.reactivex.functions.Consumer

internal class AccountSyncResponseHandler(private val lambda: SyncAccountLambda,
                                          private val contactSyncReqd: Ref.BooleanRef) : Consumer<JSONObject> {
    override fun accept(result: JSONObject?) {
        // result!! throws on a null result. The flag is shared with AccountSyncCompletion, which
        // reads it later; the transaction sets it when the answer adds contacts or rooms.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction(ParseAccountSyncTransaction(lambda.manager, result!!.optJSONArray("add"),
                    contactSyncReqd, result.optJSONArray("upd"), result.optJSONArray("rem"), System.currentTimeMillis()))
        }
        lambda.manager.isAccSyncRunning = false
        // On success the cleanup happens here; AccountSyncErrorLogger does the same on failure.
        SyncCounter.count.decrementAndGet()
    }
}
