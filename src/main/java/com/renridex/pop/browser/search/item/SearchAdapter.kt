package com.renridex.pop.browser.search.item

class SearchAdapter(data: List<SearchResultItem>?) : h.a.b.b<SearchResultItem>(data) {

    /**
     * Null until set; while it is null, header clear taps are ignored.
     */
    var itemClickListener: ItemClickListener? = null
}
