/*
 * Turns a parsed feed channel into suggestions. It drops articles that are already suggested or
 * ignored, reads Open Graph metadata for the new ones, and passes each result to the manager on
 * the main thread. At the end it signals that it is done, or it asks for the remaining suggestions
 * when there are no articles.
 */
package com.renridex.poplib.manager

import com.prof.rssparser.Article
import com.prof.rssparser.Channel

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

class LoadSuggestionsByCategoryCoroutine
internal constructor(
  val owner: LoadSuggestionsByCategoryLambda,
  val articleList: Channel?
) {
  suspend operator fun invoke() {
    val articleListArticles = articleList?.articles
    if (articleListArticles != null) {
      // The URLs are copied once, so every check below runs against a snapshot and not against the
      // live shared collections.
      val processingCurrentSuggestionsUrl: ArrayList<String?> = arrayListOf()
      owner.suggestions.forEach { processingCurrentSuggestionsUrl.add(it.originUrl) }
      val processingSuggestionsUrl: ArrayList<String?> = arrayListOf()
      owner.manager.suggestions.forEach { processingSuggestionsUrl.add(it.originUrl) }
      val processingIgnoreSuggestionsUrl: ArrayList<String?> = arrayListOf()
      owner.manager.ignoreSuggestionsUrl.forEach { processingIgnoreSuggestionsUrl.add(it) }
      val articleListFiltered: ArrayList<Article> = arrayListOf()
      // Keep articles not yet suggested nor ignored, up to the requested size
      for (article in articleListArticles) {
        if (!processingCurrentSuggestionsUrl.contains(article.link) && !processingIgnoreSuggestionsUrl.contains(article.link)) {
          articleListFiltered.add(article)
        }
        // This check runs after each add, so at most size articles pass. If size is 0 or less, the
        // equality never holds and every eligible article passes.
        if (articleListFiltered.size == owner.size) {
          break
        }
      }
      articleListFiltered.forEach {
        // The manager already holds this article, so it is reused and not fetched again.
        if (processingSuggestionsUrl.contains(it.link)) {
          GlobalScope.launch(Dispatchers.Main) {
            owner.manager.launchSuggestionFromList(it, processingSuggestionsUrl, this@LoadSuggestionsByCategoryCoroutine)
          }
          return@forEach
        }
        val itUrl = it.link
        if (itUrl != null) {
          // Read the Open Graph metadata of the article page
          val doc: Document? = try { Jsoup.connect(itUrl).get() } catch (e: java.lang.Exception) { null }
          val docTitle = doc?.select("meta[property=og:title]")?.attr("content")
          val docUrl = doc?.select("meta[property=og:url]")?.attr("content")
          val docImage = doc?.select("meta[property=og:image]")?.attr("content")
          // All three tags must be non-blank. Otherwise the link is added to the manager's ignore
          // list, so later runs filter it out.
          if ((docTitle.isNullOrBlank() || docUrl.isNullOrBlank()) || docImage.isNullOrBlank()) {
            owner.manager.ignoreSuggestionsUrl.add(itUrl)
          } else {
            GlobalScope.launch(Dispatchers.Main) {
              owner.manager.launchSuggestionWithMeta(docTitle, docUrl, itUrl, docImage, processingSuggestionsUrl, this@LoadSuggestionsByCategoryCoroutine)
            }
          }
        }
      }
      GlobalScope.launch(Dispatchers.Main) {
        owner.manager.launchSuggestionsDone(this@LoadSuggestionsByCategoryCoroutine)
      }
      return
    }
    // This is reached only when the channel or its article list is null.
    GlobalScope.launch(Dispatchers.Main) {
      owner.manager.launchSuggestionsRemaining(this@LoadSuggestionsByCategoryCoroutine)
    }
  }
}
