/*
 * Declares paired resume and pause callbacks, named with a 2 suffix.
 */
package com.renridex.pop.browser.callback

interface LifecycleCallbacks {
    fun onResume2()
    fun onPause2()
}
