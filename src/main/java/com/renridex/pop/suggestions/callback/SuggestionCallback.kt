package com.renridex.pop.suggestions.callback

import com.renridex.poplib.manager.POPSuggestionManager

/**
 * Receives refresh, selection and action events from the suggestion list; domain and action may be
 * null.
 */
interface SuggestionCallback {
    fun onRefresh()
    fun onSuggestionSelected(title: String, url: String, domain: String?, category: POPSuggestionManager.SuggestionCategory)
    fun onSuggestionAction(url: String, category: POPSuggestionManager.SuggestionCategory, action: String?)
}
