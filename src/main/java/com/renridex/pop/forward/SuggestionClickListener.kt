/*
 * Callback that an owner implements to react when a suggestion row is tapped.
 */
package com.renridex.pop.forward

import com.renridex.poplib.manager.POPSuggestionManager.Suggestion

interface SuggestionClickListener {
    fun onSuggestionClicked(suggestion: Suggestion)
}
