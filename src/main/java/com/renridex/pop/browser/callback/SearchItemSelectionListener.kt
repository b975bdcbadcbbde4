/*
 * Declares one selection callback per search row type (chat, web app service, page), plus one for
 * removing a page row.
 */
package com.renridex.pop.browser.callback

import com.renridex.pop.browser.search.item.ChatResultItem
import com.renridex.pop.browser.search.item.PageResultItem
import com.renridex.pop.browser.search.item.WebAppSearchItem

interface SearchItemSelectionListener {
    fun onChatSelected(item: ChatResultItem)
    fun onServiceSelected(item: WebAppSearchItem)
    fun onPageSelected(item: PageResultItem)
    fun onPageRemoved(item: PageResultItem)
}
