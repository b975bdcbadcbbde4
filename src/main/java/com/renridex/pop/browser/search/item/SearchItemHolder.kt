/*
 * Gives all search rows one holder base type, so BaseSearchItem subclasses can declare
 * SearchItemHolder and then cast it to their own inner holder.
 */
package com.renridex.pop.browser.search.item

import android.view.View
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

abstract class SearchItemHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter)
