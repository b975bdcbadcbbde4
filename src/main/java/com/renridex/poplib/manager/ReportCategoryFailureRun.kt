/*
 * Signals failure by calling the load's optional completion with false.
 */
package com.renridex.poplib.manager

class ReportCategoryFailureRun(
    private val item: POPSuggestionManager.CategoryLoadItem,
) {
    fun execute() {
        item.load.completion?.invoke(false)
    }
}
