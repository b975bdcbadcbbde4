/*
 * Completion wrapper that, on false, calls loadSuggestions once more for the same category without
 * a completion; true does nothing.
 */
package com.renridex.poplib.manager

class LoadSuggestionListForEachLambda(
    private val category: POPSuggestionManager.SuggestionCategory,
    private val loadSuggestions: LoadSuggestionListFunction,
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        if (p1.not()) {
            loadSuggestions(category)
        }
    }
}
