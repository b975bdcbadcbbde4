/*
 * Processes a full sync answer. For each room and topic with a uid, it starts a per-item sync from
 * that item's save point. For each room whose last_activity parses to a date, it also stores that
 * date as the room's mtime. Finally it clears the stored rejoin result.
 */
package com.renridex.poplib.manager

import com.renridex.poplib.helpers.DateUtils
import io.realm.Realm
import org.json.JSONObject

internal class SyncAllLambda(private val result: JSONObject, private val manager: POPSyncManager) : () -> Unit {
    override fun invoke() {
        val rooms = result.optJSONArray("rooms")
        if (rooms != null) {
            for (i in 0 until rooms.length()) {
                val singleRoom = rooms.getJSONObject(i)
                val uid = singleRoom.optString("uid")
                // optInt gives 0 when save_point is missing, so such an item syncs from save point
                // 0.
                val savePoint = singleRoom.optInt("save_point")
                // A blank uid skips the room sync, but the mtime step below still runs for that
                // entry.
                if (uid != null && !uid.isBlank()) {
                    manager.syncRoom(savePoint, uid)
                }

                val mtime = singleRoom.optString("last_activity")
                if(mtime != null && !mtime.isBlank()) {
                    val convertedDate = DateUtils.convertToDate(mtime)
                    if(convertedDate != null){
                        // Each room whose last_activity parses gets its own Realm instance and its
                        // own transaction.
                        val realm = Realm.getDefaultInstance()
                        realm.executeTransaction(SyncAllRoomMtimeTransaction(uid, realm, convertedDate))
                        realm.close()
                    }
                }
            }
        }

        val topics = result.optJSONArray("topics")
        if (topics != null) {
            for (j in 0 until topics.length()) {
                val singleTopic = topics.getJSONObject(j)
                val uid = singleTopic.optString("uid")
                val savePoint = singleTopic.optInt("save_point")
                if (uid != null && !uid.isBlank()) {
                    manager.syncTopic(savePoint, uid)
                }

            }
        }
        manager.rejoinResult = null
        // The full sync the account flow waits for is handed out: the wait ends, and the count
        // raised before rejoin drops.
        manager.isWaitingForSyncAll = false
        SyncCounter.count.decrementAndGet()
    }
}
