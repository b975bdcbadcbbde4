/*
 * Action that calls syncTopic with save point 0 for one topic id returned by a room parse.
 */
package com.renridex.poplib.manager

import io.reactivex.functions.Action


internal class SyncRoomTopicTask(private val topicUid: String, private val outer: SyncRoomParseHandler) :
    Action {
    override fun run() {
        outer.outer.outer.outer.syncTopic(0, topicUid)
    }

}
