/*
 * Callback that receives a parsed channel and moves its handling onto the IO dispatcher. There, a
 * new LoadSuggestionsByCategoryCoroutine processes the channel using this object's manager,
 * suggestions and size.
 */
package com.renridex.poplib.manager

import com.prof.rssparser.Channel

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
) : (Channel?) -> Unit {
  override fun invoke(articleList: Channel?) {
    // The launch runs on the IO dispatcher because the page fetches block, and invoke returns at
    // once.
    GlobalScope.launch(Dispatchers.IO) {
      LoadSuggestionsByCategoryCoroutine(this@LoadSuggestionsByCategoryLambda, articleList)()
    }
  }
}
