package com.renridex.poplib.manager

import i.a.p.c
import org.json.JSONObject
import unnamed.SyncCounter

internal class SyncRoomParseOnly(private val outer: SyncRoomRecovery) :
    c<Pair<JSONObject, Int>> {
    override fun accept(pair: Pair<JSONObject, Int>) {
        // unlike SyncRoomParseHandler, the returned topic ids are discarded and no topic sync is
        // queued
        outer.outer.outer.outer.outer.parseRoomSync(pair.first, pair.second)
        SyncCounter.counter.decrementAndGet()
    }

}
