/*
 * Looks up the manager's stored suggestion whose originUrl equals the article link; on a match it
 * joins the load's results and completion gets true, otherwise nothing happens and completion
 * isn't called.
 */
package com.renridex.poplib.manager

import com.prof.rssparser.Article

class FindExistingSuggestion(
    private val article: Article,
    private val availableLinks: List<*>,
    private val item: POPSuggestionManager.CategoryLoadItem,
) {
    fun execute() {
        val existingSuggestion =
            item
                .load
                .manager
                .suggestions
                .find { it.originUrl == article.link }

        if (existingSuggestion != null) {
            item.load.results.add(existingSuggestion)
            item.load.completion?.invoke(true)
        }
    }
}
