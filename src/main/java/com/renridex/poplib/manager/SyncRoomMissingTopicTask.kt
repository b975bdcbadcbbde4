/*
 * Action that calls syncTopic with save point Int.MAX_VALUE for one stored topic id.
 * SyncRoomParseHandler schedules it when a full room reload no longer lists that topic.
 */
package com.renridex.poplib.manager

import io.reactivex.functions.Action


internal class SyncRoomMissingTopicTask(
    private val topicUid: String,
    private val outer: SyncRoomParseHandler,
    private val newTopicIds: ArrayList<String>
) :
    Action {
    override fun run() {
        outer.outer.outer.outer
            .syncTopic(Int.MAX_VALUE, topicUid)
    }

}
