/*
 * Settings row showing an icon next to a colored label, keyed by a public id. The label, icon and
 * color can be changed after creation, but the setters only update fields, so the row shows the
 * new values on the next bindViewHolder.
 */
package com.renridex.pop.roomsettings.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class OptionItem(
    val id: String,
    private var name: String,
    private var iconRes: Int,
    private var textColor: Int
) : RoomSettingsItem() {

    /**
     * Binds only holders made by this item's createViewHolder; any other holder type is skipped.
     */
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: RoomSettingsViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // Link into method to bind all views
        (holder as? OptionItemViewHolder)?.let {

            it.nameTextView.text = name
            // TextView.setTextColor takes a color value here, not a color resource id.
            it.nameTextView.setTextColor(textColor)
            it.iconImageView.setImageResource(iconRes)
        }
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<*>>
    ): RoomSettingsViewHolder {
        return OptionItemViewHolder(view, adapter)
    }

    fun setIconRes(iconRes: Int){
        this.iconRes = iconRes
    }

    fun setName(name: String){
        this.name = name
    }

    /**
     * Stores the label color used on the next bind; like the other setters, it does not touch a
     * bound view.
     */
    fun setTextColor2(textColor: Int){
        this.textColor = textColor
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_room_settings_option
    }

    /**
     * Returns false even for the same instance, so no two option rows ever count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return false
    }

    /**
     * Holds the icon and label views found once when the holder is created.
     */
    private class OptionItemViewHolder(
        view: View,
        adapter: FlexibleAdapter<*>
    ) : RoomSettingsViewHolder(view, adapter) {
        val iconImageView: ImageView = view.findViewById(R.id.iconImageView)
        val nameTextView: TextView = view.findViewById(R.id.nameTextView)
    }
}
