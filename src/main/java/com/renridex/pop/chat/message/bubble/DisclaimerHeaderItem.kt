/*
 * Builds a chat header row that shows one of three panels depending on room type and invite state.
 * bindViewHolder chooses which of the personal layout, room layout or invite view is visible and
 * fills the matching text from string resources. createViewHolder requires the adapter to be a
 * ForwardListAdapter so the invite button can reach its listener. Because invited is mutable,
 * rebinding after changing it switches between the invite banner and the group disclaimer.
 * Equality rests on createdDate alone.
 */
package com.renridex.pop.chat.message.bubble

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.renridex.pop.R
import com.renridex.pop.capture.model.ChatRoomViewModel
import com.renridex.pop.forward.ForwardListAdapter
import java.util.Date
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class DisclaimerHeaderItem(
        private val roomType: ChatRoomViewModel.RoomType,
        private val contributorName: String?,
        private val inviterName: String?,
        var invited: Boolean,
        val createdDate: Date?
) : AbstractHeaderItem<DisclaimerHeaderItem.DisclaimerViewHolder>() {

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: DisclaimerViewHolder,
        position: Int,
        payloads: List<Any?>
    ) {
        val context = holder.itemView.context ?: return
        // Each branch sets all three visibilities because holders are recycled, and a panel shown
        // by an earlier bind would otherwise stay visible.
        when (roomType) {
            ChatRoomViewModel.RoomType.PERSONAL -> {
                holder.personalLayout.visibility = View.VISIBLE
                holder.roomLayout.visibility = View.GONE
                holder.inviteView.visibility = View.GONE
            }
            ChatRoomViewModel.RoomType.DIRECT -> {
                holder.personalLayout.visibility = View.GONE
                holder.roomLayout.visibility = View.VISIBLE
                holder.inviteView.visibility = View.GONE
                // A null contributorName falls back to a string that has no name placeholder.
                if (contributorName != null) {
                    holder.roomMessageView.text = context.getString(R.string.disclaimer_room_direct, contributorName)
                } else {
                    holder.roomMessageView.text = context.getString(R.string.disclaimer_room_direct_no_contributor_name)
                }
            }
            else -> {
                if (invited) {
                    holder.personalLayout.visibility = View.GONE
                    holder.roomLayout.visibility = View.GONE
                    holder.inviteView.visibility = View.VISIBLE
                    // inviterName is passed to the format string as it is, even when it is null.
                    holder.invitationTextView.text = context.getString(R.string.invitation_banner_label, inviterName)
                } else {
                    holder.personalLayout.visibility = View.GONE
                    holder.roomLayout.visibility = View.VISIBLE
                    holder.inviteView.visibility = View.GONE
                    holder.roomMessageView.text = context.getString(R.string.disclaimer_room_group)
                }
            }
        }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): DisclaimerViewHolder {
        // The cast throws ClassCastException if this item is placed in any other kind of
        // FlexibleAdapter.
        return DisclaimerViewHolder(view, adapter as ForwardListAdapter)
    }

    override fun getLayoutRes(): Int {
        return R.layout.header_disclaimer_message
    }

    inner class DisclaimerViewHolder(view: View, adapter: ForwardListAdapter) : FlexibleViewHolder(view, adapter, true) {
        val roomMessageView: TextView = view.findViewById(R.id.roomMessageTextView)
        val personalLayout: LinearLayout = view.findViewById(R.id.personalLinearLayout)
        val roomLayout: LinearLayout = view.findViewById(R.id.roomLinearLayout)
        val inviteView: View = view.findViewById(R.id.inviteView)
        val invitationTextView = view.findViewById<TextView>(R.id.invitationTextView)
        val sendInvitationButton = view.findViewById<Button>(R.id.sendInvitationButton)

        init {
            // The handler is set once per holder, not on each bind, and calls onCancel on the
            // adapter's listener only when one is set.
            sendInvitationButton.setOnClickListener {
                adapter.listener?.onCancel()
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (other is DisclaimerHeaderItem) {
            // Items with the same createdDate, including two null dates, are equal whatever their
            // room type or names.
            createdDate == other.createdDate
        } else false
    }
}
