/*
 * Builds a Realm transaction that copies the given room into Realm when it is executed.
 */
package com.renridex.poplib.manager

import com.renridex.poplib.model.realmPersisted.RoomR
import io.realm.Realm

internal fun POPRoomManager.createPopShotsRoomTransaction(room: RoomR): Realm.Transaction {
    return Realm.Transaction { realm -> realm.copyToRealm(room) }
}
