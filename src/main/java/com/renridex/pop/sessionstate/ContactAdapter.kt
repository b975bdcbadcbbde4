package com.renridex.pop.sessionstate

import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * Contact list adapter
 *
 * - [listener]: Callbacks for contact list events
 * - [isNonEmpty]: Whether contact list has at least one selected item
 *
 */

class ContactAdapter(list: MutableList<ContactListItem>?) : FlexibleAdapter<ContactListItem>(list) {
    var listener: ContactActionListener? = null
    private var isNonEmpty = false

    fun isNonEmptyAdapter() : Boolean {
        return isNonEmpty
    }

    override fun toggleSelection(position: Int) {
        super.toggleSelection(position)

        // notifyDataSetChanged() runs only when the selected count moves between zero and a positive
        // count, not on every toggleSelection call.
        val nonEmptyNow = this.selectedItemCount > 0
        if (nonEmptyNow != isNonEmpty) {
            isNonEmpty = nonEmptyNow
            notifyDataSetChanged()
        }
    }
}
