/*
 * A load-more row. Its unique key includes isLoading, so toggling it replaces the row rather than
 * updating it.
 */
package com.renridex.pop.suggestions.ui

class LoadMoreItem constructor(
    val isLoading: Boolean
) : SuggestionItem() {

    override fun uniqueKey(): String = "$isLoading:loadMore"

    override fun contentKey(): String = "loadMore"
}
