package com.renridex.poplib.manager

import java.util.Date
import io.realm.Realm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Function that notifies if current user leaves the room.
 * Also, marks the room as left and read in the local Realm.
 * @param roomUid Id of the room to leave by current user.
 * @param completion Callback to execute when the room is left or fails.
 */
fun POPRoomManager.leaveCoroutine(roomUid: String, completion: (success: Boolean) -> Unit) {
    POPApiManager.leaveRoom(roomUid) { success, _ ->
        if (!success) {
            // On failure the local room is left untouched and stays subscribed.
            GlobalScope.launch(Dispatchers.IO) {
                completion(false)
            }
            return@leaveRoom
        }
        val realm = Realm.getDefaultInstance()
        // Refresh first so getRoom reads the latest committed state.
        realm.refresh()
        realm.executeTransaction {
            // A room missing locally is skipped, and leaving still reports success.
            getRoom(roomUid, realm)?.also { room ->
                room.left_at = Date()
                room.markAsRead(true)
            }
        }
        realm.close()
        POPPubSubManager.getInstance(context).unregisterRoomToPubSub(roomUid)
        GlobalScope.launch(Dispatchers.IO) {
            // Refresh so this realm sees the left room before completion runs.
            POPRealmManager.getRealm().refresh()
            completion(true)
        }
    }
}
