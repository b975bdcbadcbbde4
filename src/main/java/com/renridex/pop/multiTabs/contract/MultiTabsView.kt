/*
 * Screen contract combining base view and action callbacks with header, URL, refresh, title,
 * loading, empty-state and menu operations.
 */
package com.renridex.pop.multiTabs.contract

import com.renridex.pop.browser.callback.ActionListener
import com.renridex.pop.listener.BaseView

interface MultiTabsView: BaseView, ActionListener {
    fun updateHeader(title: String?, isActive: Boolean)
    fun closeView()
    fun openUrl(url: String)
    fun refresh()
    fun showTitle(title: String)
    fun hideLoading()
    fun showEmptyState()
    fun openMenu()
}
