/*
 * Fetches a page with Jsoup and builds a WebSiteContent from its Open Graph title, url and image
 * tags, then passes it, or null, to the completion on the main thread.
 */
package com.renridex.poplib.manager

import com.renridex.poplib.helpers.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

internal suspend fun getWebContentForUrl(
    url: String,
    completion: ((POPSuggestionManager.WebSiteContent?) -> Unit)?
) {

    var doc: Document? = null
    // A failed fetch leaves doc null, so the fallbacks below still run.
    try {
        doc = Jsoup.connect(url).get()
    } catch (e: Exception) {}

    var title = doc?.select("meta[property=og:title]")?.attr("content")
    var link = doc?.select("meta[property=og:url]")?.attr("content")
    val image = doc?.select("meta[property=og:image]")?.attr("content")

    // Missing meta tags yield an empty attribute, which counts as blank here.
    if (link.isNullOrBlank())
        link = Utils.getDomain(url)?: url

    if (title.isNullOrBlank())
        // With no document, the title falls back to the link.
        title = doc?.select("title")?.text() ?: link


    GlobalScope.launch(Dispatchers.Main) {

        if (title.isNullOrBlank() || link.isNullOrBlank())
            completion?.invoke(null)
        else
            completion?.invoke(POPSuggestionManager.WebSiteContent(title, link, image, url))
    }
}
