/*
 * Passes false to the load's completion, if set, to signal failure.
 */
package com.renridex.poplib.manager

class ReportCategoryFailure(
    private val item: POPSuggestionManager.CategoryLoadItem,
) {
    fun execute() {
        item.load.completion?.invoke(false)
    }
}
