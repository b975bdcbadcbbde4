/*
 * Builds a FlexibleAdapter header row that shows a date above chat messages: the adapter inflates
 * R.layout.header_message, wraps it in DateViewHolder, and bindViewHolder fills its title with the
 * formatted date. Two headers count as equal when their dates match.
 */
package com.renridex.pop.chat.message.bubble

import android.content.Context
import android.view.View
import android.widget.TextView
import com.renridex.pop.R
import com.renridex.pop.utils.DateUtils2
import java.util.Date
import java.util.Locale
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class DateHeaderItem(
        val date: Date,
        private val context: Context
) : AbstractHeaderItem<DateHeaderItem.DateViewHolder>() {

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: DateViewHolder,
        position: Int,
        payloads: List<Any?>
    ) {
        // The text from DateUtils2.formatRelativeDate is upper-cased with the device's default
        // locale, so the casing rules change with the user's language setting.
        holder.titleView.text = DateUtils2.formatRelativeDate(date, context).uppercase(Locale.getDefault())
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): DateViewHolder {
        return DateViewHolder(view, adapter)
    }

    override fun getLayoutRes(): Int {
        return R.layout.header_message
    }

    override fun equals(other: Any?): Boolean {
        return if (other is DateHeaderItem) {
            // Only the date is compared, so two items built with different contexts but the same
            // Date are equal.
            date == other.date
        } else false
    }

    inner class DateViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter, true) {
        val titleView: TextView = view.findViewById(R.id.titleTextView)
    }
}
