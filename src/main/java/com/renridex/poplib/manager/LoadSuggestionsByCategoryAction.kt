/*
 * Reports success to the optional completion; does nothing when it is null.
 */
package com.renridex.poplib.manager

class LoadSuggestionsByCategoryAction(
    private val completion: ((Boolean) -> Unit)?
) {
    operator fun invoke() {
        completion?.invoke(true)
    }
}
