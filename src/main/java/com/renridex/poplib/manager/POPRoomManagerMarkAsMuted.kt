package com.renridex.poplib.manager

import io.realm.w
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
        val realm = w.I0()
        realm.j0()
        realm.C0(object : w.b {
            override fun execute(transactionRealm: w) {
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
            POPRealmManager.realm.j0()
            completion(true)
        })
    }
}
