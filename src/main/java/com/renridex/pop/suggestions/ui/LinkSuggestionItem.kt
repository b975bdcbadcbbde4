/*
 * Holds one link suggestion and the keys the adapter diffs it by.
 */
package com.renridex.pop.suggestions.ui

import com.renridex.poplib.manager.POPSuggestionManager

class LinkSuggestionItem constructor(
    val title: String,
    val url: String?,
    val domain: String?,
    val imageUrl: String?,
    val category: POPSuggestionManager.SuggestionCategory
) : SuggestionItem() {

    override fun uniqueKey(): String = "$title:$url:item"

    /**
     * Only url counts, so the same title and url with a new image or domain isn't rebound.
     */
    override fun contentKey(): String = "$url:item"
}
