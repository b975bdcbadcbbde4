/*
 * Static settings row that needs no data: it only supplies its layout resource and the plain base
 * view holder.
 */
package com.renridex.pop.roomsettings.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class AddFriendsItem : RoomSettingsItem() {

    /**
     * Left empty because the layout shows fixed content and no field of this item feeds it.
     */
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: RoomSettingsViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // Do nothing
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<*>>
    ): RoomSettingsViewHolder {
        return RoomSettingsViewHolder(view, adapter)
    }

    /**
     * Returns false even when compared with itself, so no two instances, nor one instance with
     * itself, ever count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return false
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_room_settings_add_friends
    }
}
