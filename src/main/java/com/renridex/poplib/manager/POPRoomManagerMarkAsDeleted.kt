/*
 * Runs `markAsDeleted` on a room inside one transaction on a fresh default Realm. If the room is
 * not found, nothing is written, but `completion` still runs on the main dispatcher.
 */
package com.renridex.poplib.manager

import io.realm.Realm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun markAsDeletedBody(
    manager: POPRoomManager,
    roomUid: String,
    deleteObject: Boolean,
    completion: () -> Unit,
) {
    val realm = Realm.getDefaultInstance()
    realm.refresh()
    realm.executeTransaction(object : Realm.Transaction {
        override fun execute(transactionRealm: Realm) {
            val room = manager.getRoom(roomUid, realm)
            if (room != null) {
                room.markAsDeleted(manager.context, deleteObject)
            }
        }
    })
    realm.close()
    // The main Realm is refreshed first so `completion` sees the deletion.
    GlobalScope.launch(Dispatchers.Main) {
        POPRealmManager.realm.refresh()
        completion()
    }
}
