package com.renridex.poplib.manager

import io.realm.Realm
import kotlinx.coroutines.a1
import kotlinx.coroutines.d
import kotlinx.coroutines.q0

/**
 * The error status is ignored; completion receives only whether the server call succeeded.
 */
internal fun markAsMutedCallback(
    manager: POPRoomManager,
    roomUid: String,
    completion: (Boolean) -> Unit,
): (Boolean, ErrorStatus?) -> Unit = { success, _ ->
    if (!success) {
        d.b(a1.d, q0.c(), null, { completion(false) })
    } else {
        val realm = Realm.getDefaultInstance()
        realm.refresh()
        realm.executeTransaction(object : Realm.Transaction {
            override fun execute(transactionRealm: Realm) {
                val room = manager.getRoom(roomUid, realm)
                // A room missing locally is skipped, yet completion still reports true because the
                // server call succeeded.
                if (room != null) {
                    room.setMuted(true)
                }
            }
        })
        realm.close()
        d.b(a1.d, q0.c(), null, {
            POPRealmManager.realm.refresh()
            completion(true)
        })
    }
}
