/*
 * Holds the item adapter and the click listener that RoomSelectorPopup passes to its
 * RoomSelectorView when it binds.
 */
package com.renridex.pop.roomselector.views

import com.renridex.pop.roomselector.collection.RoomSelectorItem
import com.renridex.pop.roomselector.listener.RoomSelectorListener
import eu.davidea.flexibleadapter.FlexibleAdapter

data class RoomSelectorPopupObject(
        val roomSelectorListener: RoomSelectorListener,
        val adapter: FlexibleAdapter<RoomSelectorItem>
)
