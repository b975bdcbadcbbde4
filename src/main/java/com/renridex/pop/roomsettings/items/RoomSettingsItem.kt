/*
 * Common base for the room settings rows, fixing one view holder type that every row item returns.
 */
package com.renridex.pop.roomsettings.items

import android.view.View
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.viewholders.FlexibleViewHolder

abstract class RoomSettingsItem : AbstractFlexibleItem<RoomSettingsItem.RoomSettingsViewHolder>() {

    /**
     * Open so rows with their own views can subclass it, while rows without views use it directly.
     */
    open class RoomSettingsViewHolder(
        view: View,
        adapter: FlexibleAdapter<*>
    ) : FlexibleViewHolder(view, adapter)
}
