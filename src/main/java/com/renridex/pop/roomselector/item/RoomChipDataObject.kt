package com.renridex.pop.roomselector.item

import com.renridex.poplib.helpers.UserRoomColor

/**
 * A room as the chip and the room selector show it. roomId is the room's local uid.
 */
data class RoomChipDataObject(
    val roomId: String?,
    val roomName: String,
    val color: UserRoomColor,
    val isCurrent: Boolean,
    val unreadCount: Int = 0,
    val isMuted: Boolean = false
)
