/*
 * Combines the same eleven listener and view interfaces that BrowserSearchView extends, and adds
 * commands for query changes, dialogs, messages, page and chat opening, search mode and history.
 * openPage, clearSearch, openChat, setSearchMode, dismiss2 and openMenu share their signatures
 * with BrowserSearchView. One class implementing both contracts therefore satisfies each of these
 * with a single method.
 */
package com.renridex.pop.browser.callback

import android.net.Uri
import android.os.Message
import com.renridex.pop.invite.InviteChannel
import com.renridex.pop.listener.BaseView

/**
 * Two onPageSelected overloads are inherited here, one taking a PageResultItem and one taking a
 * session id with SearchResultData, so implementations must override both.
 */
interface BrowserSearchContract : PreviewListener, ZoomListener, TitleListener,
    SearchResultListener, BaseView, LifecycleListener,
        EmptyStateListener, SearchItemSelectionListener, LifecycleCallbacks,
            LocationPickListener, ActionListener{

    fun onQueryChanged(query: String)
    fun showEmpty()
    fun setItemEnabled(color: String, enabled: Boolean)
    fun sendMessage(chatId: String, message: String, action: Message)
    fun showDialog(title: String, message: String)
    fun openPage(sessionId: String, url: String, deeplink: Uri?)
    fun clearSearch()
    fun openChat(chatId: String, channel: InviteChannel)
    fun setSearchMode(mode: Int)
    fun dismiss2()
    fun openMenu()
    fun onHistoryCleared()
    fun onSearchClosed()
}
