/*
 * Runs one round of a repeated load: each invocation picks a random category and asks the manager
 * to load into the shared list. It hands the counters, the list size before loading and this
 * action itself to suggestionLoadCallback. The IntRef counters carry state across rounds. Once
 * either limit is reached, a final event with false and the collected list is posted under this
 * id.
 */
package com.renridex.poplib.manager

import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref
import androidx.lifecycle.MutableLiveData

class LoadAllSuggestionsAction(
    private val manager: POPSuggestionManager,
    private val liveData: MutableLiveData<POPSuggestionManager.LoadSuggestionDataEvent>,
    private val id: String,
    private val suggestionCounter: Ref.IntRef,
    private val maxSuggestions: Int,
    private val iterationCounter: Ref.IntRef,
    private val maxIteration: Int,
    private val categories: List<POPSuggestionManager.SuggestionCategory>,
    private val suggestions: CopyOnWriteArrayList<POPSuggestionManager.Suggestion>,
    private val maxSuggestionsPerCategory: Int,
) : () -> Unit {
    override fun invoke() {
        // Stop when a newer transaction has taken over the live data
        if (liveData.value?.transactionId != null && id != liveData.value?.transactionId) {
            return
        }

        // A null event or a null transactionId lets the round go ahead.
        if (suggestionCounter.element < maxSuggestions && iterationCounter.element < maxIteration) {
            // An empty categories list makes first() throw NoSuchElementException.
            val category = categories.shuffled().take(1).first()

            val currentSize = suggestions.size
            // Caps the request at what is left: with counter 8, per-category 5 and max 10, 13 > 10
            // gives 2; with counter 3, 8 ≤ 10 gives 5.
            val targetIncrease = if (suggestionCounter.element + maxSuggestionsPerCategory > maxSuggestions) {
                maxSuggestions - suggestionCounter.element
            }
            else {
                maxSuggestionsPerCategory
            }
            manager.loadSuggestionsByCategory(category, targetIncrease, suggestions, suggestionLoadCallback(liveData, id, suggestions, currentSize, suggestionCounter, iterationCounter, this))
        }
        else {
            liveData.value = POPSuggestionManager.LoadSuggestionDataEvent(false, suggestions, id)
        }
    }
}
