/*
 * Header item holding invite and share buttons with no data to bind. Its view holder wires each
 * button to a listener that calls into the owning ContactAdapter's listener. Every ListSorter
 * equals every other, so the adapter treats any two as the same item.
 */
package com.renridex.pop.sessionstate

import android.view.View
import android.widget.Button
import com.renridex.pop.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class ListSorter : AbstractHeaderItem<ListSorter.InviteHeaderViewHolder>() {
    override fun equals(other: Any?) = other is ListSorter

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>, holder: InviteHeaderViewHolder,
        position: Int, payloads: MutableList<Any>
    ) {
        // Nothing to bind: the header content is static
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): InviteHeaderViewHolder {
        // The cast only succeeds when this item sits in a ContactAdapter; any other adapter throws
        // ClassCastException here.
        return InviteHeaderViewHolder(view, adapter as ContactAdapter)
    }

    override fun getLayoutRes(): Int {
        return R.layout.invite_header_create_webchat
    }

    inner class InviteHeaderViewHolder(view: View, adapter: ContactAdapter) :
            FlexibleViewHolder(view, adapter, true) {
        val inviteButton: Button = view.findViewById(R.id.inviteButton)
        val shareButton: Button = view.findViewById(R.id.shareButton)

        /**
         * Listeners are attached once when the holder is created and keep the adapter reference.
         */
        init {
            inviteButton.setOnClickListener(InviteClickListener(adapter))
            shareButton.setOnClickListener(ShareClickListener(adapter))
        }
    }
}
