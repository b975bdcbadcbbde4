/*
 * Hands an already cached article list to the completion without reloading.
 */
package com.renridex.poplib.manager

import com.prof.rssparser.Channel

internal fun notifyArticlesList(
    articlesList: POPSuggestionManager.ListArticles,
    completion: (Channel?) -> Unit
) {
    completion.invoke(articlesList.list)
}
