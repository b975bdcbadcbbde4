package com.renridex.poplib.manager

import io.realm.Realm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The local mute flag changes only after the server accepts. Completion always runs on
 * Dispatchers.Main, with false when the server call fails.
 */
fun POPRoomManager.markAsMuted(roomUid: String, completion: (Boolean) -> Unit) {
    POPApiManager.muteRoom(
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
                // A room missing locally is skipped, yet completion still reports true.
                val insideRoom = getRoom(roomUid, realm)
                insideRoom?.setMuted(true)
            }
            realm.close()
            GlobalScope.launch(Dispatchers.Main) {
                POPRealmManager.getRealm().refresh()
                completion(true)
            }
        }
    }
}
