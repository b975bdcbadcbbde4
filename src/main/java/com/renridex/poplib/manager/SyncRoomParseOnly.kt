package com.renridex.poplib.manager

import org.json.JSONObject
import io.reactivex.functions.Consumer

/**
 * Parses a room-sync pair with parseRoomSync and decrements SyncCounter.count. Unlike
 * SyncRoomParseHandler, it schedules no topic syncs.
 */
internal class SyncRoomParseOnly(private val outer: SyncRoomRecovery) :
    Consumer<Pair<JSONObject, Int>> {
    override fun accept(pair: Pair<JSONObject, Int>) {
        outer.outer.outer.outer.outer.parseRoomSync(pair.first, pair.second)
        SyncCounter.count.decrementAndGet()
    }

}
