package com.renridex.pop.chat.callback

/**
 * The overlay's events: the welcome messages ended, a message was tapped, a session was picked.
 */
interface ChatCallback {
    fun onChatBotClosed()
    fun onEmptyRoomClick()
    fun onRoomOpened(sessionUid: String)
}
