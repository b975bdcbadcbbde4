/*
 * Turns one article's fields into a Suggestion tagged with the load's category and adds it to that
 * load's results. It also adds it to the manager's shared list when no suggestion with the same
 * originUrl is there yet, then reports success and may make it the current suggestion.
 */
package com.renridex.poplib.manager

import com.renridex.poplib.manager.POPSuggestionManager.SuggestionCategory.EDUCATION
import com.renridex.poplib.manager.POPSuggestionManager.SuggestionCategory.NEWS

class AddCategorySuggestion(
    private val title: String,
    private val pageUrl: String,
    private val articleUrl: String,
    private val imageUrl: String,
    private val availableLinks: List<*>,
    private val item: POPSuggestionManager.CategoryLoadItem,
) {
    fun execute() {
        val suggestion =
            POPSuggestionManager.Suggestion(
                title,
                pageUrl,
                articleUrl,
                imageUrl,
                null,
                item.load.category
            )

        item.load.results.add(suggestion)
        // Matching by originUrl keeps an article found under two categories once in the shared
        // list, though each load's results still get it.
        val indexInGlobal = item.load.manager.suggestions.indexOfFirst { it.originUrl == suggestion.originUrl }

        if (indexInGlobal == -1) {
            item.load.manager.suggestions.add(suggestion)
        }

        item.load.completion?.invoke(true)

        // Only while no suggestion is set, and only for categories other than NEWS or EDUCATION.
        if (item.load.manager.suggestionLiveData.value == null && item.load.category != NEWS && item.load.category != EDUCATION) {
            item.load.manager.suggestionLiveData.value = suggestion
        }
    }
}
