package com.renridex.pop.session.listener

/**
 * Callbacks for user actions on a session screen; arguments are session uids or room uids.
 */
interface SessionActionListener {
    fun onPovOpened(sessionUid:String)
    fun onRoomOpened(sessionUid:String)
    fun onChatOpened(sessionUid:String)
    fun onSessionAction(sessionUid:String)
    fun onCopySessionToRoom(sessionUid:String, roomUid:String)
    fun onHeaderRestore()
    fun onOverlayShown(sessionUid: String)
}
