package com.renridex.poplib.manager

import com.renridex.poplib.model.realmPersisted.RoomR
import io.realm.Realm
import kotlinx.coroutines.a1
import kotlinx.coroutines.d
import kotlinx.coroutines.q0

internal suspend fun updateRoomCoroutine(manager: POPRoomManager, roomUid: String, name: String,
                                         completion: (Boolean) -> Unit) {
    Realm.getDefaultInstance().use { realm ->

        realm.refresh()

        // The local name changes only after the server reports success; any error is dropped and
        // completion receives false.
        POPApiManager.updateRoom(roomUid, name) { succeeded, error ->
            if (succeeded) {
                realm.executeTransaction(object : Realm.Transaction {
                    override fun execute(transactionRealm: Realm) {
                        val room: RoomR? = manager.getRoom(roomUid, realm)
                        // A room missing locally is skipped, yet completion still receives true.
                        room?.name = name
                    }
                })

                d.b(a1.d, q0.c()) {
                    POPRealmManager.realm.refresh()
                    completion(true)
                }

            }
            else {
                d.b(a1.d, q0.c()) {
                    completion(false)
                }
            }
        }
    }
}
