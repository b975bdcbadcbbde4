/*
 * Renders a section header row with a title and an optional clear button. The clear button
 * forwards the header's adapter position to the SearchAdapter's itemClickListener. Headers compare
 * equal by title alone, so the adapter treats two headers with the same title as the same header.
 */
package com.renridex.pop.browser.search.item

import android.view.View
import android.widget.TextView
import com.renridex.pop.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class HeaderItem(private val title: String, private val showClear: Boolean)
    : AbstractHeaderItem<HeaderItem.HeaderHolder>() {

    /**
     * Takes a SearchAdapter rather than any FlexibleAdapter, because the clear click reads
     * itemClickListener from it.
     */
    inner class HeaderHolder(view: View, adapter: SearchAdapter) : FlexibleViewHolder(view, adapter, true) {
        val titleView: TextView = view.findViewById(R.id.textViewTitle)
        val clearView: TextView = view.findViewById(R.id.clearButton)

        init {
            // If no itemClickListener is set, the safe call drops the click and nothing happens.
            clearView.setOnClickListener {
                adapter.itemClickListener?.onItemClick(flexibleAdapterPosition)
            }
        }
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: HeaderHolder,
        position: Int,
        payloads: List<Any>
    ) {
        holder.titleView.setText(title)
        // GONE instead of INVISIBLE, so a header without a clear button takes no space for it.
        holder.clearView.visibility = if (showClear) View.VISIBLE else View.GONE
    }

    override fun getLayoutRes(): Int = R.layout.header_browser_search_result

    /**
     * The cast requires the list to be hosted in a SearchAdapter; any other adapter throws
     * ClassCastException here.
     */
    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): HeaderHolder =
            HeaderHolder(view, adapter as SearchAdapter)

    /**
     * Only the title is compared, so HeaderItem("Pages", true) equals HeaderItem("Pages", false),
     * while any non-HeaderItem or null gives false.
     */
    override fun equals(other: Any?): Boolean {
        val hItem = other as? HeaderItem

        if (hItem != null && hItem.title == title) {
            return true
        }

        return false
    }
}
