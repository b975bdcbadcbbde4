package com.renridex.poplib.manager

import i.a.p.a

internal class SyncRoomTopicTask(private val topicUid: String, private val outer: SyncRoomParseHandler) :
    a {
    override fun run() {
        outer.outer.outer.outer.syncTopic(0, topicUid)
    }

}
