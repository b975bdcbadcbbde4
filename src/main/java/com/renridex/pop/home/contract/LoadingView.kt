package com.renridex.pop.home.contract

/**
 * The chat menus' rows (ChatPopupView and ChatPopupView2), each one a room action.
 */
interface LoadingView {
    fun onRefresh()
    fun onRoomSettingsClick()
    fun onMediaLibrary()
    fun onRoomDirectOpened(isRoomDirect: Boolean)
    fun onMuteClick()
    fun onMoreClick()
    fun onDeleteChatClick()
    fun onQuitRoomClick()
    fun onDismissRequested()
}
