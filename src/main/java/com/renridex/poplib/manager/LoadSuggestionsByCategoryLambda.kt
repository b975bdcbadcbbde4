package com.renridex.poplib.manager

import article.feed.model.ArticleList

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoadSuggestionsByCategoryLambda
internal constructor(
  val manager: POPSuggestionManager,
  val suggestions: CopyOnWriteArrayList<POPSuggestionManager.Suggestion>,
  val size: Int,
  val completion: (List<POPSuggestionManager.Suggestion>) -> Unit,
  val category: POPSuggestionManager.SuggestionCategory
) : (ArticleList?) -> Unit {
  override fun invoke(articleList: ArticleList?) {
    // Work runs on the IO dispatcher because the coroutine fetches each article page with blocking
    // Jsoup calls, so the callback returns at once.
    GlobalScope.launch(Dispatchers.IO) {
      LoadSuggestionsByCategoryCoroutine(this@LoadSuggestionsByCategoryLambda, articleList)()
    }
  }
}
