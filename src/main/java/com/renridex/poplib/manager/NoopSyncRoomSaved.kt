/*
 * Final onNext consumer that discards the room pair, since doOnNext already parsed it.
 */
package com.renridex.poplib.manager

import org.json.JSONObject
import io.reactivex.functions.Consumer

internal object NoopSyncRoomSaved : Consumer<Pair<JSONObject, Int>> {
    override fun accept(pair: Pair<JSONObject, Int>) {}

}
