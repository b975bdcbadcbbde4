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

    override fun f0(position: Int) {
        super.f0(position)

        // t() runs only when X() moves between zero and a positive count, not on every f0 call.
        val nonEmptyNow = this.X() > 0
        if (nonEmptyNow != isNonEmpty) {
            isNonEmpty = nonEmptyNow
            t()
        }
    }
}
