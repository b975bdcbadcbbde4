/*
 * Builds the section heading rows of the media library list from a title string. createViewHolder
 * wraps the inflated item_medialibrary_header layout in a HeaderViewHolder. That holder's
 * HeaderViews looks up the title TextView once, and bindViewHolder writes the title into it.
 */
package com.renridex.pop.medialibrary.collection

import android.view.View
import android.widget.TextView
import com.renridex.pop.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible

class HeaderMediaItem(private val title: String) : MediaItem(MediaItemType.HEADER, 2), IFilterable<String> {


    /**
     * A header cannot be dragged, selected, swiped or hidden, unlike LinkMediaItem, which allows
     * dragging.
     */
    init {
        setDraggable(false)
        setEnabled(true)
        setSelectable(false)
        setHidden(false)
        setSwipeable(false)
    }

    fun bindTitle(view: HeaderViews) {
        view.titleView.text = title
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: MediaItem.MediaItemViewHolder, position: Int, payloads: List<Any>) {
        if(holder is HeaderViewHolder) {
            bindTitle(holder.views)
        }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): MediaItem.MediaItemViewHolder {
        return HeaderViewHolder(view, adapter)
    }

    /**
     * Returns false for every constraint, so while a filter is active a header is never reported
     * as a match.
     */
    override fun filter(constraint: String): Boolean {
        return false
    }

    override fun equals(other: Any?): Boolean {
        return false
    }

    override fun getLayoutRes(): Int {
        return  R.layout.item_medialibrary_header
    }

    //region Embbeded Classes

    class HeaderViews(view: View) {
        val titleView: TextView = view.findViewById(R.id.headerMediaTextView)
    }

    inner class HeaderViewHolder(view: View, adapter: FlexibleAdapter<*>): MediaItem.MediaItemViewHolder(view, adapter) {
        val views = HeaderViews(view)
    }

    //endregion
}
