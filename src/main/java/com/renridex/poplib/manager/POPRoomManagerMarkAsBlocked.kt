/*
 * Blocks a direct room on the server and then records the block locally. The room, its other
 * contributor and its server uid are read first from a refreshed default Realm. If any of them is
 * missing, no request is sent. After a successful request, one transaction flags the contributor
 * and the room as blocked, unmutes the room and marks it read, and the room is then removed from
 * pub/sub. Every path ends by posting `completion` to the main dispatcher.
 */
package com.renridex.poplib.manager

import io.realm.Realm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun markAsBlockedBody(
    manager: POPRoomManager,
    roomUid: String,
    completion: () -> Unit,
) {
    // Refreshing first lets the lookup see writes committed on other threads.
    Realm.getDefaultInstance().use { realm ->
        realm.refresh()
        val room = manager.getRoom(roomUid, realm)
        val otherContributor = room?.directRoomOtherContributor()
        val serverUid = room?.serverUid
        // Without a server uid or other contributor there is nothing to block, but completion
        // still fires so callers are not left waiting.
        if (room == null || otherContributor == null || serverUid == null) {
            GlobalScope.launch(Dispatchers.Main) { completion() }
            return
        }
        POPApiManager.blockRoom(serverUid) { success, _ ->
            if (success) {
                var didChange = false
                realm.executeTransaction(object : Realm.Transaction {
                    override fun execute(transactionRealm: Realm) {
                        // The room is read again inside the transaction because it may have
                        // changed or vanished during the network call.
                        val freshRoom = manager.getRoom(roomUid, realm)
                        val freshOtherContributor = freshRoom?.directRoomOtherContributor()
                        if (freshRoom != null && freshOtherContributor != null) {
                            freshOtherContributor.isBlocked = true
                            freshRoom.isBlocked = true
                            freshRoom.isMuted = false
                            freshRoom.markAsRead()
                            didChange = true
                        }
                    }
                })
                // The pub/sub subscription is dropped only when the local write actually ran.
                if (didChange) {
                    POPPubSubManager.getInstance(manager.context).unregisterRoomToPubSub(roomUid)
                }
                // The main-thread Realm is refreshed before `completion`, so the caller's reads
                // include the block.
                GlobalScope.launch(Dispatchers.Main) {
                    POPRealmManager.realm.refresh()
                    completion()
                }
            } else {
                GlobalScope.launch(Dispatchers.Main) { completion() }
            }
        }
    }
}
