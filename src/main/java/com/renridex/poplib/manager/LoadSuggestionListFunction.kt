/*
 * Loads a fixed number of suggestions for one category into a shared list. Through
 * CompletionCallback it posts each outcome to the manager's suggestions live data and then passes
 * it on to the caller's optional completion. The transactionId ties these events to one request,
 * so callbacks for a request that is no longer current are dropped.
 */
package com.renridex.poplib.manager

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import androidx.lifecycle.MutableLiveData

class LoadSuggestionListFunction(
    private val manager: POPSuggestionManager,
    private val itemsPerCategories: Int,
    private val suggestions: CopyOnWriteArrayList<POPSuggestionManager.Suggestion>,
    private val transactionId: String?,
) {
    operator fun invoke(category: POPSuggestionManager.SuggestionCategory, completion: ((Boolean) -> Unit)? = null) {
        manager.loadSuggestionsByCategory(
            category,
            itemsPerCategories,
            suggestions,
            CompletionCallback(completion)
        )
    }

    inner class CompletionCallback(private val function: ((Boolean) -> Unit)?) : (Boolean) -> Unit {
        override fun invoke(p1: Boolean) {
            // Ignore results belonging to a stale transaction
            if (manager._suggestionsLiveData.value?.transactionId != null && transactionId != manager._suggestionsLiveData.value?.transactionId) {
                return
            }

            val liveData: MutableLiveData<POPSuggestionManager.LoadSuggestionDataEvent> = manager._suggestionsLiveData
            liveData.value =
                POPSuggestionManager.LoadSuggestionDataEvent(
                    p1,
                    suggestions,
                    transactionId ?: UUID.randomUUID().toString()
                )

            // The caller's completion runs only after the event is posted, and never for a stale
            // transaction.
            function?.invoke(p1)
        }
    }
}
