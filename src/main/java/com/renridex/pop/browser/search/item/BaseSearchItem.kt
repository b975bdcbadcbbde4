/*
 * Provides the common base for search result rows in a FlexibleAdapter list, tagging each row with
 * its SearchMode. Every row starts with the same fixed item flags, matches no filter, and equals
 * only itself.
 */
package com.renridex.pop.browser.search.item

import com.renridex.pop.browser.SearchTabViewModel
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFilterable

abstract class BaseSearchItem(val searchMode: SearchTabViewModel.SearchMode)
    : AbstractFlexibleItem<SearchItemHolder>(), IFilterable<String> {

    /**
     * Rows start enabled and visible, and cannot be dragged, selected or swiped; subclasses
     * inherit these flags unless they change them.
     */
    init {
        setDraggable(false)
        setEnabled(true)
        setSelectable(false)
        setHidden(false)
        setSwipeable(false)
    }

    /**
     * Reports no match for every constraint.
     */
    override fun filter(constraint: String): Boolean {
        return false
    }

    /**
     * Identity equality: two rows with identical contents are still different items to the
     * adapter.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }


}
