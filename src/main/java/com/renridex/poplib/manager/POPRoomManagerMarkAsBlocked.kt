package com.renridex.poplib.manager

import io.realm.w
import kotlinx.coroutines.a1
import kotlinx.coroutines.d
import kotlinx.coroutines.q0

internal fun markAsBlockedBody(
    manager: POPRoomManager,
    roomUid: String,
    completion: () -> Unit,
) {
    w.I0().use { realm ->
        realm.j0()
        val room = manager.getRoom(roomUid, realm)
        val otherContributor = room?.directRoomOtherContributor()
        val serverUid = room?.serverUid
        // A missing room, other contributor or server uid skips the server call, but completion is
        // still dispatched, so callers are always answered.
        if (room == null || otherContributor == null || serverUid == null) {
            d.b(a1.d, q0.c(), null, { completion() })
            return
        }
        // The block is written locally only after the server call reports success, so a failed
        // call leaves the room unchanged and the caller gets only the completion.
        POPApiManager.blockRoom(serverUid) { success, _ ->
            if (success) {
                var didChange = false
                realm.C0(object : w.b {
                    override fun execute(transactionRealm: w) {
                        // The room is looked up again after the server call returns; if it or its
                        // other contributor is gone by then, nothing is written.
                        val freshRoom = manager.getRoom(roomUid, realm)
                        val freshOtherContributor = freshRoom?.directRoomOtherContributor()
                        if (freshRoom != null && freshOtherContributor != null) {
                            freshOtherContributor.setBlocked(true)
                            freshRoom.setBlocked(true)
                            freshRoom.setMuted(false)
                            freshRoom.markAsRead()
                            didChange = true
                        }
                    }
                })
                // Pub/sub unregistration happens only when the local block was actually applied.
                if (didChange) {
                    POPPubSubManager.getInstance(manager.context).unregisterRoomToPubSub(roomUid)
                }
                d.b(a1.d, q0.c(), null, {
                    POPRealmManager.realm.j0()
                    completion()
                })
            } else {
                d.b(a1.d, q0.c(), null, { completion() })
            }
        }
    }
}
