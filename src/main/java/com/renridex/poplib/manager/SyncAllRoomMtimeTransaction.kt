/*
 * Sets a stored room's mtime, looking the room up in the realm passed at construction rather than
 * execute's, and skipping rooms it cannot find.
 */
package com.renridex.poplib.manager

import com.renridex.poplib.model.realmPersisted.RoomR
import io.realm.Realm
import java.util.Date

internal class SyncAllRoomMtimeTransaction(private val roomUid: String?, private val realm: Realm, private val convertedDate: Date) : Realm.Transaction {
    override fun execute(ignored: Realm) {
        val room = RoomR.findInDb(roomUid!!, realm)
        room?.mtime = convertedDate
    }
}
