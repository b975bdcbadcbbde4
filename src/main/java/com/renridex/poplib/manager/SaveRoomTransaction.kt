package com.renridex.poplib.manager

import com.renridex.poplib.model.realmPersisted.RoomR
import io.realm.w

/**
 * Carries one room and passes it, unchanged, to the realm supplied at execution.
 */
internal class SaveRoomTransaction(private val room: RoomR) : w.b {
    override fun execute(realm: w) {
        realm.v0(room)
    }
}
