/*
 * Declares a readiness contract: a read-only isReady flag plus a notifyReady callback.
 */
package com.renridex.pop.browser.callback

interface ActionListener {
    val isReady: Boolean
    fun notifyReady()
}
