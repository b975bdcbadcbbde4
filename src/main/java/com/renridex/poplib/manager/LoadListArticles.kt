/*
 * Parses the RSS feed for a category, using the India url when the stored region is "india", then
 * caches it with the load time and reports it on the main thread.
 */
package com.renridex.poplib.manager

import com.prof.rssparser.Channel
import com.prof.rssparser.Parser
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal suspend fun POPSuggestionManager.loadListArticles(
    category: POPSuggestionManager.SuggestionCategory,
    completion: (Channel?) -> Unit
) {
    GlobalScope.async {
        val url = if (POPAuthManager.getInstance(context).region == "india")
            category.urlIndia
        else
            category.urlDefault

        var list: Channel? = null
        try {
            list = Parser().getChannel(url)
        } catch (e: Exception) { }

        GlobalScope.launch(Dispatchers.Main) {
            articlesLists[category] = POPSuggestionManager.ListArticles(Date(), list)
            completion.invoke(list)
        }
    }
}
