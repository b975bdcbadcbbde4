package com.renridex.pop.chat.callback

/**
 * Listener for user interactions with the chat interface.
 */
interface ChatListener {
    fun onRetry()

    fun onDelete()

    /**
     * ContentOverlay calls this on a downward swipe, not on a tap.
     */
    fun onContentClick()
}
