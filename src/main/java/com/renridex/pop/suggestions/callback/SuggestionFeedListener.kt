package com.renridex.pop.suggestions.callback

import com.renridex.pop.home.view.custom.CustomViewCallback

/**
 * Adds link, feedback and reload events to CustomViewCallback; action and feedback may be null.
 */
interface SuggestionFeedListener : CustomViewCallback {
    fun onLinkOpened(url: String, title: String, action: String?)
    fun onFeedbackSent(url: String, feedback: String?)
    fun onReloadRequested()
}
