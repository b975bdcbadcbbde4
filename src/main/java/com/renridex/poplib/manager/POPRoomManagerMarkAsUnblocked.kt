/*
 * Unblocks a direct room by looking it up in a freshly refreshed default Realm and sending its
 * server uid to the unblock API. On success, a transaction clears the blocked flags on both the
 * room and its other contributor, then rechecks the room's pub/sub registration. The completion
 * always runs on the main thread, including when the room, contributor or server uid is missing or
 * the API reports failure.
 */
package com.renridex.poplib.manager

import io.realm.Realm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun POPRoomManager.markAsUnblockedCoroutine(roomUid: String, completion: () -> Unit) {
    Realm.getDefaultInstance().use { realm ->
        realm.refresh()

        val room = getRoom(roomUid, realm)
        val r = room?.directRoomOtherContributor()
        val serverUid = room?.serverUid

        if (room != null && r != null && serverUid != null) {

            POPApiManager.unblockRoom(serverUid) { success: Boolean, _ ->
                if (success) {
                    realm.executeTransaction {
                        // Reads the room again inside the transaction instead of reusing the room
                        // found before the API call.
                        val insideRoom = getRoom(roomUid, realm)

                        val insideContact = insideRoom?.directRoomOtherContributor()
                        if (insideRoom != null && insideContact != null) {
                            insideContact.isBlocked = false
                            insideRoom.isBlocked = false
                            POPPubSubManager.getInstance(context).checkRoomRegistered(
                                roomUid,
                                Int.MAX_VALUE
                            )
                        }
                    }
                    GlobalScope.launch(Dispatchers.Main) {
                        // Refreshes the shared Realm so that main-thread readers see the cleared
                        // flags before the completion runs.
                        POPRealmManager.getRealm().refresh()
                        completion()
                    }
                } else {
                    GlobalScope.launch(Dispatchers.Main) { completion() }
                }
            }
        } else {
            GlobalScope.launch(Dispatchers.Main) { completion() }
        }
    }
}
