package com.renridex.pop.suggestions.callback

import com.renridex.pop.home.view.custom.CustomViewCallback

/**
 * Adds the share (onLinkOpened), open (onFeedbackSent) and edit-interests (onReloadRequested) events
 * of the links feed to CustomViewCallback; the image URLs may be null.
 */
interface SuggestionFeedListener : CustomViewCallback {
    fun onLinkOpened(message: String, url: String, imageUrl: String?)
    fun onFeedbackSent(url: String, imageUrl: String?)
    fun onReloadRequested()
}
