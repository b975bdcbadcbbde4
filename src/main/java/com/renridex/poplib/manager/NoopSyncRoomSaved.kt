package com.renridex.poplib.manager

import i.a.p.c
import org.json.JSONObject

internal object NoopSyncRoomSaved : c<Pair<JSONObject, Int>> {
    /**
     * takes the same pair as SyncRoomParseHandler and ignores it
     */
    override fun accept(pair: Pair<JSONObject, Int>) {}

}
