/*
 * Extends LocationPickListener with navigation and clearing commands; openPage, openChat and
 * setSearchMode match the signatures in the browser search contracts.
 */
package com.renridex.pop.browser.callback

import android.net.Uri
import com.renridex.pop.invite.InviteChannel

interface SearchPageActions : LocationPickListener {
    fun openPage(sessionId: String, url: String, deeplink: Uri?)
    fun openChat(chatId: String, channel: InviteChannel)
    fun setSearchMode(mode: Int)
    fun clearResults()
    fun hideKeyboard()
}
