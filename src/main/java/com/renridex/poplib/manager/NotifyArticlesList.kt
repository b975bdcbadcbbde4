package com.renridex.poplib.manager

import g.h.a.b

internal fun notifyArticlesList(
    articlesList: POPSuggestionManager.ListArticles,
    completion: (b?) -> Unit
) {
    // Hands over the stored list unchanged, so the completion may receive null.
    completion.invoke(articlesList.list)
}
