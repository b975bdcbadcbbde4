package com.renridex.pop.home.contract

import android.view.View
import com.renridex.pop.capture.model.ChatRoomViewModel

/**
 * What the message list asks of its host: the arguments are session uids, room uids and links.
 */
interface HomeView : LoadingView {

    fun onRoomSelectorClick(view: View, atBottom: Boolean)

    fun onLastItemVisible(isLastVisibleItem: Boolean)

    fun onSessionViewed(sessionUid: String)

    fun onPovOpened(sessionUid: String)

    fun onChatOpened(sessionUid: String)

    fun onSuggestionClick(suggestion: ChatRoomViewModel.ChatBotClickEvent)

    fun onLinkClick(link: String)

    fun onRefreshRequested()

    fun onForwardSession(sessionUid: String, roomUid: String)

    fun showBackgroundOverlay()

    fun hideBackgroundOverlay()

    fun onShowSessionDetails(sessionUid: String)

    fun onHeaderRestore()
}
