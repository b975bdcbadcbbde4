/*
 * Adapter for BrowserTabItem rows that remembers a registered MultiTabsListener so the row view
 * holders can report taps to it.
 */
package com.renridex.pop.tabs.adapter

import com.renridex.pop.multiTabs.contract.MultiTabsListener
import eu.davidea.flexibleadapter.FlexibleAdapter

class BrowserTabAdapter(list: List<BrowserTabItem>?) : FlexibleAdapter<BrowserTabItem>(list) {
    var listener: MultiTabsListener? = null
        private set

    override fun addListener(o: Any?): FlexibleAdapter<BrowserTabItem> {
        super.addListener(o)
        // Every object still reaches super.addListener, and a later MultiTabsListener replaces an
        // earlier one.
        if (o is MultiTabsListener) listener = o

        return this
    }
}
