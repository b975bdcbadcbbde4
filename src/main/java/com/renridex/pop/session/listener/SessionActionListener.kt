package com.renridex.pop.session.listener

/**
 * Callbacks for user actions on a session screen; arguments are session uids, room uids or text.
 */
interface SessionActionListener {
    fun onPovOpened(sessionUid:String)
    fun onRoomOpened(roomUid:String)
    fun onChatOpened(roomUid:String)
    fun onLinkOpened(url:String)
    fun onMessageSent(message:String, roomUid:String)
    fun onDismissed()
    fun onShareRequested(sessionUid: String)
}
