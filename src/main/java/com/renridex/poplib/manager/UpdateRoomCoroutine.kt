/*
 * Renames a room on the server and, if that succeeds, writes the new name into the local Realm.
 * The outcome is then reported on the main thread.
 */
package com.renridex.poplib.manager

import com.renridex.poplib.model.realmPersisted.RoomR
import io.realm.Realm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal suspend fun updateRoomCoroutine(manager: POPRoomManager, roomUid: String, name: String,
                                         completion: (Boolean) -> Unit) {
    Realm.getDefaultInstance().use { realm ->

        realm.refresh()

        POPApiManager.updateRoom(roomUid, name) { succeeded, error ->
            if (succeeded) {
                realm.executeTransaction(object : Realm.Transaction {
                    override fun execute(transactionRealm: Realm) {
                        // The lookup uses the outer realm, not transactionRealm. If no room
                        // matches, nothing is changed, yet completion still receives true.
                        val room: RoomR? = manager.getRoom(roomUid, realm)
                        room?.name = name
                    }
                })

                // POPRealmManager.realm is refreshed before completion(true), so it already shows
                // the committed name when the caller reads it.
                GlobalScope.launch(Dispatchers.Main) {
                    POPRealmManager.realm.refresh()
                    completion(true)
                }

            }
            else {
                GlobalScope.launch(Dispatchers.Main) {
                    completion(false)
                }
            }
        }
    }
}
