/*
 * Declares paired start and stop callbacks, named with a 2 suffix.
 */
package com.renridex.pop.browser.callback

interface LifecycleListener {
    fun onStart2()
    fun onStop2()
}
