/*
 * Shows one room of the room selector list as a FlexibleAdapter item. The item wraps a
 * RoomChipDataObject, and bindViewHolder copies that object's name, colour, unread count, mute
 * flag and current flag onto the row's views. Equality and hashing use only roomId, so the adapter
 * treats two items as the same row when their ids match.
 */
package com.renridex.pop.roomselector.collection

import android.view.View
import com.renridex.pop.R
import com.renridex.pop.roomselector.item.RoomChipDataObject
import com.renridex.pop.roomselector.views.RoomAvatarView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * One room row of the room selector popup: avatar, name, unread count and mute icon.
 */
class RoomSelectorItem(val roomItemObject: RoomChipDataObject) : AbstractFlexibleItem<RoomSelectorItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_room_selector

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder =
        ViewHolder(view, adapter)

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        val room = roomItemObject
        // An empty room name goes to the avatar as one space, so setRoomAvatar never receives an
        // empty string.
        holder.avatarView.setRoomAvatar(room.color, room.roomName.ifEmpty { " " })
        holder.views.nameView.text = room.roomName
        // The count text is set even when it is zero; the next line hides the badge for zero or a
        // negative count, so "3" shows but "0" does not.
        holder.views.unreadCountView.text = room.unreadCount.toString()
        holder.views.unreadCountView.visibility = if (room.unreadCount > 0) View.VISIBLE else View.GONE
        holder.views.muteStatusView.visibility = if (room.isMuted) View.VISIBLE else View.GONE
        // The current room's row is marked selected; every other row is explicitly unselected, so
        // a recycled row does not keep an old selection.
        holder.views.mainLayout.isSelected = room.isCurrent
    }

    /**
     * Only roomId is compared, so a room whose name, count or mute state changed still equals its
     * older item; two items whose roomId is null are also equal.
     */
    override fun equals(other: Any?): Boolean = other is RoomSelectorItem && other.roomItemObject.roomId == roomItemObject.roomId

    /**
     * This matches equals: a null roomId hashes to 0 through Kotlin's nullable hashCode.
     */
    override fun hashCode(): Int = roomItemObject.roomId.hashCode()

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        // Holds the row's name, unread, mute and layout views; the avatar is looked up separately
        // below.
        val views = com.renridex.pop.roomselector.views.RoomSelectorViewHolder(view)
        val avatarView: RoomAvatarView = view.findViewById(R.id.roomSelectorAvatarView)
    }
}
