/*
 * Row showing a phone number with a country flag found by name among the app's drawable resources.
 */
package com.renridex.pop.roomsettings.items

import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import java.util.Locale

class PhoneNumberItem(
    private val phoneNumber: String,
    private val countryCode: String?
) : RoomSettingsItem() {

    /**
     * Sets the number text, then looks up a flag from countryCode; binds only holders made by this
     * item's createViewHolder.
     */
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: RoomSettingsViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // Link into method to bind all views
        (holder as? PhoneNumberItemViewHolder)?.let { itemHolder ->
            itemHolder.contentView.let { view ->
                view.context?.let { context ->

                    itemHolder.phoneNumberTextView.text = phoneNumber

                    // Cleared first so a recycled holder shows no flag when countryCode is null or
                    // the lookup fails.
                    itemHolder.countryImageView.setImageDrawable(null)
                    // A NotFoundException while setting the flag is swallowed, leaving the flag
                    // empty.
                    try {
                        // Builds the resource name from the lowercased code, e.g. "FR" becomes
                        // flag_fr; Locale.ROOT keeps lowercasing the same whatever the device
                        // locale, and getIdentifier returns 0 when no drawable has that name.
                        countryCode?.let { code ->
                            val drawable = context.resources.getIdentifier(
                                "flag_${code.lowercase(Locale.ROOT)}",
                                "drawable",
                                context.packageName
                            )
                            itemHolder.countryImageView.setImageResource(drawable)
                        }
                    } catch (ex: Resources.NotFoundException) {
                        // Do nothing
                    }
                }
            }
        }
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<*>>
    ): RoomSettingsViewHolder {
        return PhoneNumberItemViewHolder(view, adapter)
    }

    /**
     * Returns false even for the same instance, so no two phone rows ever count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return false
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_room_settings_contact_phone_number
    }

    /**
     * Holds the number text and flag image views found once per holder.
     */
    private class PhoneNumberItemViewHolder(
        view: View,
        adapter: FlexibleAdapter<*>
    ) : RoomSettingsViewHolder(view, adapter) {
        val phoneNumberTextView: TextView = view.findViewById(R.id.phoneNumberTextView)
        val countryImageView: ImageView = view.findViewById(R.id.countryImageView)
    }
}
