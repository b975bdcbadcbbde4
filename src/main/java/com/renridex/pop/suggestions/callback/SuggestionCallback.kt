package com.renridex.pop.suggestions.callback

import com.renridex.poplib.manager.POPSuggestionManager

/**
 * Receives refresh, share and open events from the suggestion list; the image URLs may be null.
 */
interface SuggestionCallback {
    fun onRefresh()
    fun onSuggestionSelected(title: String, url: String, imageUrl: String?, category: POPSuggestionManager.SuggestionCategory)
    fun onSuggestionOpened(url: String, category: POPSuggestionManager.SuggestionCategory, thumbUrl: String?)
}
