/*
 * Builds the callback run after a suggestion load; it acts only when no transaction is recorded or
 * the recorded one matches id, so results from an older load are dropped.
 */
package com.renridex.poplib.manager

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.internal.Ref

internal fun suggestionLoadCallback(
    liveData: MutableLiveData<POPSuggestionManager.LoadSuggestionDataEvent>,
    id: String,
    suggestions: List<POPSuggestionManager.Suggestion>,
    suggestionSize: Int,
    suggestionCounter: Ref.IntRef,
    iterationCounter: Ref.IntRef,
    nextIteration: () -> Unit): (Boolean) -> Unit {

    return {success: Boolean ->

        if (liveData.value?.transactionId == null || id == liveData.value?.transactionId) {

            liveData.value = POPSuggestionManager.LoadSuggestionDataEvent(true, suggestions, id)
            // On failure, counters advance before the next iteration; a list longer than
            // suggestionSize adds the difference, e.g. 5 against 3 adds 2.
            if (!success) {
                if (suggestionSize < suggestions.size)
                    suggestionCounter.element += suggestions.size - suggestionSize
                iterationCounter.element++
                nextIteration()
            }
        }
    }
}
