/*
 * Realm transaction that inserts the given room, or overwrites the stored room with the same
 * primary key.
 */
package com.renridex.poplib.manager

import com.renridex.poplib.model.realmPersisted.RoomR
import io.realm.Realm

internal class SaveRoomTransaction(private val room: RoomR) : Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.copyToRealmOrUpdate(room)
    }
}
