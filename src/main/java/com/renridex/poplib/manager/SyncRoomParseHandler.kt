/*
 * Runs on the realm scheduler for a parsed room-sync reply. It stores the room through
 * parseRoomSync and decrements SyncCounter.count. It then schedules a save-point-0 topic sync on
 * the network scheduler for every topic id the parse returned. When latestSavePoint is
 * Int.MAX_VALUE, it also checks the room's stored topics and schedules an Int.MAX_VALUE sync for
 * each one whose server id is missing from that list.
 */
package com.renridex.poplib.manager

import com.renridex.poplib.helpers.POPSchedulers
import com.renridex.poplib.model.realmPersisted.RoomR
import com.renridex.poplib.model.realmPersisted.TopicR
import io.realm.Realm
import org.json.JSONObject
import io.reactivex.Completable
import io.reactivex.functions.Consumer

internal class SyncRoomParseHandler(val outer: SyncRoomResponseHandler, private val newSavePoint: Int) :
    Consumer<Pair<JSONObject, Int>> {
    override fun accept(pair: Pair<JSONObject, Int>) {
        // Both loops below use this list. Listed ids get a save-point-0 sync, and on a full reload
        // it is the set that stored topics are checked against.
        val newTopicIds: ArrayList<String> = outer.outer.outer.parseRoomSync(pair.first, pair.second)
        SyncCounter.count.decrementAndGet()
        for (topicUid in newTopicIds) {
            Completable.complete()
                .observeOn(POPSchedulers.networkSch())
                .doOnError(IgnoreSyncRoomTopicError)
                .subscribe(
                    SyncRoomTopicTask(topicUid, this)
                )
        }
        // Only an Int.MAX_VALUE save point triggers the stored-topic check, so every other request
        // skips it.
        if (outer.outer.latestSavePoint == Int.MAX_VALUE) {
            // on a full reload, resync the stored topics the server no longer lists
            Realm.getDefaultInstance().use {
                // If the room is not in the database, nothing is compared and no extra syncs are
                // scheduled.
                val room: RoomR? = RoomR.findInDb(outer.outer.uid, it)
                if (room != null) {
                    for (topic: TopicR in room.topics) {
                        val topicId: String? = topic.uidServer
                        // Topics without a server id cannot be matched against the list, so they
                        // are skipped.
                        if (topicId != null) {
                            if (!newTopicIds.contains(topicId)) {
                                // this topic has vanished, resync it from scratch
                                Completable.complete()
                                    .doOnError(IgnoreSyncRoomMissingTopicError)
                                    .observeOn(POPSchedulers.networkSch())
                                    .subscribe(
                                        SyncRoomMissingTopicTask(
                                            topicId,
                                            this,
                                            newTopicIds
                                        )
                                    )
                            }
                        }
                    }
                }
            }
        }
    }

}
