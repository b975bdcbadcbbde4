/*
 * Row showing how many participants a room has, choosing a singular or plural string by the count.
 */
package com.renridex.pop.roomsettings.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class ParticipantNumberItem(
    private val participantCount: Int
) : RoomSettingsItem() {

    /**
     * Counts above 1 use participants_number and every other count, including 0 and negatives,
     * uses participant_number; the count fills the string's format argument. For example, 3 picks
     * the plural string showing 3, while 1 and 0 both pick the singular one. Nothing is set if the
     * holder is of another type.
     */
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: RoomSettingsViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // Link into method to bind all views
        (holder as? ParticipantNumberItemViewHolder)?.let { itemHolder ->
            itemHolder.contentView.let { view ->
                view.context?.let { context ->
                    itemHolder.participantNumberTextView.text =
                        context.resources.getString(
                            if (participantCount > 1)
                                R.string.participants_number
                            else R.string.participant_number,
                            participantCount
                        )
                }
            }
        }
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<*>>
    ): RoomSettingsViewHolder {
        return ParticipantNumberItemViewHolder(view, adapter)
    }

    /**
     * Returns false even for the same instance, so no two count rows ever count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return false
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_room_settings_participant_number
    }

    /**
     * Holds the single text view that shows the formatted count.
     */
    private class ParticipantNumberItemViewHolder(
        view: View,
        adapter: FlexibleAdapter<*>
    ) : RoomSettingsViewHolder(view, adapter) {
        val participantNumberTextView: TextView = view.findViewById(R.id.participantNumberTextView)
    }
}
