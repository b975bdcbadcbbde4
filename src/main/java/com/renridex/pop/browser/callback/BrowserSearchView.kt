/*
 * Extends the same eleven interfaces as BrowserSearchContract, and adds progress display, result
 * refreshing and query setting to the shared navigation commands.
 */
package com.renridex.pop.browser.callback

import android.net.Uri
import com.renridex.pop.invite.InviteChannel
import com.renridex.pop.listener.BaseView

interface BrowserSearchView : ZoomListener, TitleListener, LifecycleListener, SearchResultListener,
    BaseView, SearchItemSelectionListener, LifecycleCallbacks,
    EmptyStateListener, LocationPickListener, PreviewListener, ActionListener {

    fun showProgress()
    fun hideProgress()
    fun refreshResults()
    fun openPage(sessionId: String, url: String, deeplink: Uri?)
    fun clearSearch()
    fun openChat(chatId: String, channel: InviteChannel)
    fun setSearchMode(mode: Int)
    fun dismiss2()
    fun setQuery(query: String)
    fun openMenu()

}
