/*
 * Unmutes a room on the server and, on success, clears its local muted flag in a transaction on a
 * separately opened default Realm. The completion runs on the main thread with the result.
 */
package com.renridex.poplib.manager

import io.realm.Realm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun POPRoomManager.markAsUnmutedCoroutine(roomUid: String, completion: (Boolean) -> Unit) {
    POPApiManager.unmuteRoom(
        roomUid
    ) { success: Boolean, _ ->
        if (!success) {
            GlobalScope.launch(Dispatchers.Main) {
                completion(false)
            }
        } else {
            val realm: Realm = Realm.getDefaultInstance()
            realm.refresh()
            realm.executeTransaction {
                val insideRoom = getRoom(roomUid, realm)
                // If the room is missing, nothing changes locally, yet the completion still
                // reports true.
                insideRoom?.isMuted = false
            }
            realm.close()
            GlobalScope.launch(Dispatchers.Main) {
                POPRealmManager.getRealm().refresh()
                completion(true)
            }
        }
    }
}
