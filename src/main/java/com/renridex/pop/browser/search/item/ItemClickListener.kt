package com.renridex.pop.browser.search.item

interface ItemClickListener {
    /**
     * Receives the Int position supplied by the holder that was clicked.
     */
    fun onItemClick(position: Int)
}
