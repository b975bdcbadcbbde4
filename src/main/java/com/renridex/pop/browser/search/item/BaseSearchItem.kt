package com.renridex.pop.browser.search.item

import com.renridex.pop.browser.SearchTabViewModel

abstract class BaseSearchItem(val searchMode: SearchTabViewModel.SearchMode)
    : h.a.b.h.a<SearchItemHolder>(), h.a.b.h.e_2<String> {

    init {
        j(false)
        C(true)
        w(false)
        D(false)
        h(false)
    }

    /**
     * Never matches a filter constraint, whatever the input.
     */
    override fun t(constraint: String): Boolean {
        return false
    }

    override fun equals(other: Any?): Boolean {
        return false
    }


}
