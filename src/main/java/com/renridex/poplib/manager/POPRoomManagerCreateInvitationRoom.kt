package com.renridex.poplib.manager

import com.renridex.poplib.model.realmPersisted.RoomR
import io.realm.Realm

/**
 * Transaction that copies the room created for an invitation into Realm.
 */
internal fun POPRoomManager.createInvitationRoomTransaction(room: RoomR): Realm.Transaction {
    // copyToRealm writes the room when this transaction executes.
    return Realm.Transaction { realm -> realm.copyToRealm(room) }
}
