/*
 * A room callback that ignores the room it is given.
 */
package com.renridex.poplib.manager

import com.renridex.poplib.model.realmPersisted.RoomR

internal object RoomNoOpCallback : (RoomR) -> Unit {
    override fun invoke(room: RoomR) {
    }
}
