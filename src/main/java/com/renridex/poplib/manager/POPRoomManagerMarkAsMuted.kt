/*
 * Mutes a room by asking the server first and changing local state only after success. On failure
 * the callback posts `completion(false)` to the main dispatcher. On success it sets `isMuted` in a
 * transaction, refreshes the main-thread Realm and posts `completion(true)`.
 */
package com.renridex.poplib.manager

import io.realm.Realm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun POPRoomManager.markAsMutedCoroutine(roomUid: String, completion: (Boolean) -> Unit) {
    POPApiManager.muteRoom(roomUid, markAsMutedCallback(this, roomUid, completion))
}

internal fun markAsMutedCallback(
    manager: POPRoomManager,
    roomUid: String,
    completion: (Boolean) -> Unit,
): (Boolean, ErrorStatus?) -> Unit = { success, _ ->
    if (!success) {
        GlobalScope.launch(Dispatchers.Main) { completion(false) }
    } else {
        // A fresh instance is opened here because the callback's thread is not known.
        val realm = Realm.getDefaultInstance()
        realm.refresh()
        realm.executeTransaction(object : Realm.Transaction {
            override fun execute(transactionRealm: Realm) {
                val room = manager.getRoom(roomUid, realm)
                // If the room is missing locally, nothing is written, yet the result still reports
                // true because the server call succeeded.
                if (room != null) {
                    room.isMuted = true
                }
            }
        })
        realm.close()
        GlobalScope.launch(Dispatchers.Main) {
            POPRealmManager.realm.refresh()
            completion(true)
        }
    }
}
