/*
 * Shows one Country as a selectable list row with its name, international dialing prefix and flag.
 * The adapter calls createViewHolder to look up the three child views once per view. It then calls
 * bindViewHolder for each position to fill them from this item's country and context.
 */
package com.renridex.pop.onboarding.ui

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renridex.pop.R
import com.renridex.pop.country.Country
import com.google.i18n.phonenumbers.PhoneNumberUtil
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractSectionableItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Rows are selectable but never dragged, swiped or hidden, as set once when the item is made.
 */
class CountryItem(header: CountryHeader?, val country: Country, private val context: Context): AbstractSectionableItem<CountryItem.CountryViewHolder, CountryHeader>(header) {
    init {
        setDraggable(false)
        setSelectable(true)
        setHidden(false)
        setSwipeable(false)
    }

    /**
     * An item is equal only to itself.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_country
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: CountryViewHolder, position: Int, payloads: MutableList<Any>) {
        holder.nameView.text = country.getName()
        // libphonenumber gives the calling code for the region, so a region "FR" shows "+33". A
        // region it does not know gives 0, shown as "+0".
        holder.extensionView.text = "+${PhoneNumberUtil.getInstance().getCountryCodeForRegion(country.getCode())}"
        try {
            // The drawable name comes from the lowercased code, so "FR" looks up flag_fr.
            // getIdentifier returns 0 when there is no such drawable.
            val id: Int = context.getResources().getIdentifier("flag_${country.getCode()!!.lowercase()}",
                "drawable", context.getPackageName());
            holder.flagImage.setImageResource(id)
        } catch (e: Resources.NotFoundException){}
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): CountryViewHolder {
        return CountryViewHolder(view, adapter)
    }

    /**
     * The views are found once here, so each bind only changes their contents.
     */
    inner class CountryViewHolder(view: View, adapter: FlexibleAdapter<*>): FlexibleViewHolder(view, adapter, false) {
        val nameView: TextView = view.findViewById(R.id.txtName)
        val extensionView: TextView = view.findViewById(R.id.txtExtension)
        val flagImage: ImageView = view.findViewById(R.id.imgFlag)
    }
}
