/*
 * Callbacks reporting the tab list position that was selected or removed.
 */
package com.renridex.pop.multiTabs.contract

interface MultiTabsListener {
    fun onTabSelected(position: Int)
    fun onTabRemoved(position: Int)
}
