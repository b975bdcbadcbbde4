/*
 * On each emitted string, which it ignores, it requests a topic sync for uid and passes the reply
 * to SyncTopicResponseHandler. The request reads savePoint's current element when accept runs.
 */
package com.renridex.poplib.manager

import kotlin.jvm.internal.Ref
import io.reactivex.functions.Consumer

internal class SyncTopicRequestHandler(
    private val savePoint: Ref.IntRef,
    val outer: POPSyncManager,
    val uid: String,
    val latestSavePoint: Int
) : Consumer<String> {

    override fun accept(s: String) {
        POPApiManager
            .syncTopic(savePoint.element, uid, SyncTopicResponseHandler(this))
    }

}
