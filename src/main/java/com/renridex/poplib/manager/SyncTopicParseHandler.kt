/*
 * Parses a topic-sync pair through parseTopicSync, then calls downloadAll on the
 * POPDownloadManager instance for the same context.
 */
package com.renridex.poplib.manager

import org.json.JSONObject
import io.reactivex.functions.Consumer

internal class SyncTopicParseHandler(
    private val outer: SyncTopicResponseHandler,
    private val result: JSONObject
) :
    Consumer<Pair<JSONObject, Int>> {
    override fun accept(pair: Pair<JSONObject, Int>) {
        outer.outer.outer.parseTopicSync(pair.first, pair.second)
        POPDownloadManager.getInstance(outer.outer.outer.context).downloadAll()
    }
}
