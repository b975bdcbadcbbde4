/*
 * Holds search rows in a FlexibleAdapter and carries the click listener that header clear buttons
 * call.
 */
package com.renridex.pop.browser.search.item

import eu.davidea.flexibleadapter.FlexibleAdapter

class SearchAdapter(data: List<SearchResultItem>?) : FlexibleAdapter<SearchResultItem>(data) {

    var itemClickListener: ItemClickListener? = null
}
