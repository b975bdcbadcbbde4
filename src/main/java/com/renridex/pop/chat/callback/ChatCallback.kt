package com.renridex.pop.chat.callback

/**
 * Callback for start, stop and name-change events.
 */
interface ChatCallback {
    fun onStarted()
    fun onStopped()
    fun onNameChanged(name: String)
}
