/*
 * Header item for a FlexibleAdapter contact list, built from one ContactType, that shows the
 * type's label above a separator. For SEARCH_RESULT the title and separator are both hidden.
 */
package com.renridex.pop.sessionstate

import android.view.View
import android.widget.TextView
import com.renridex.pop.R
import com.renridex.pop.contactlist.ContactListViewModel.ContactType
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class ContactSection(val eContactSection: ContactType) : AbstractHeaderItem<ContactSection.ContactHeaderViewHolder>() {
    /**
     * Two sections count as equal whenever their label resources match, regardless of the
     * ContactType itself.
     */
    override fun equals(other: Any?) = other is ContactSection && eContactSection.labelRes == other.eContactSection.labelRes

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>, holder: ContactHeaderViewHolder,
        position: Int, payloads: MutableList<Any>
    ) {
        // Text is set only on a full bind (no payloads); partial rebinds keep the old text, while
        // visibility below is reapplied on every bind.
        if (payloads.isEmpty() && eContactSection != ContactType.SEARCH_RESULT) {
            holder.titleView.setText(eContactSection.labelRes)
        }

        // Search results are shown without a header
        holder.titleView.visibility = if (eContactSection == ContactType.SEARCH_RESULT) View.GONE else View.VISIBLE
        holder.separatorView.visibility = if (eContactSection == ContactType.SEARCH_RESULT) View.GONE else View.VISIBLE
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>) = ContactHeaderViewHolder(view, adapter)

    override fun getLayoutRes() = R.layout.header_contact

    /**
     * The third FlexibleViewHolder argument is the sticky-header flag; views are looked up once
     * per holder.
     */
    inner class ContactHeaderViewHolder(view: View, adapter: FlexibleAdapter<*>) :
        FlexibleViewHolder(view, adapter, true) {
        val titleView: TextView = view.findViewById(R.id.txtTitle)
        val separatorView: View = view.findViewById(R.id.separatorView)
    }
}
