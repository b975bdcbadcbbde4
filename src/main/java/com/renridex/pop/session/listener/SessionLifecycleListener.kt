/*
 * Callbacks for star toggling, refresh, closing and load completion of a session.
 */
package com.renridex.pop.session.listener

interface SessionLifecycleListener {
    fun onStarToggled()
    fun onRefresh()
    fun onClose()
    fun onLoaded()
}
