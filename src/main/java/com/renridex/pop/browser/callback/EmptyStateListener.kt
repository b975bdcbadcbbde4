/*
 * Declares a single callback for when search results become empty.
 */
package com.renridex.pop.browser.callback

interface EmptyStateListener {
    fun onEmptyState()
}
