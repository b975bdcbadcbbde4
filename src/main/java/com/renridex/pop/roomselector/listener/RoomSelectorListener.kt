package com.renridex.pop.roomselector.listener

/**
 * The room selector's choices: a room, a new chat, or more chats.
 */
interface RoomSelectorListener {
    fun onRoomSelected(roomUid: String, roomName: String)
    fun onCreateRoomClick()
    fun onCreateWebchatClick()
}
