/*
 * Holds the child views of one room selector row, so binding code reads fields instead of calling
 * findViewById each time.
 */
package com.renridex.pop.roomselector.views

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.renridex.pop.R

class RoomSelectorViewHolder(view: View) {
    /**
     * Each lookup runs once, in the constructor. An id that is missing from the row layout leaves
     * its field null.
     */
    val nameView = view.findViewById<TextView>(R.id.roomSelectorName)
    val imageView = view.findViewById<ImageView>(R.id.roomSelectorImageView)
    val textView = view.findViewById<TextView>(R.id.roomSelectorTextView)
    val readStatusView = view.findViewById<ImageView>(R.id.roomSelectorReadStatus)
    val lastMessageDateView = view.findViewById<TextView>(R.id.roomSelectorLastMessageDate)
    val muteStatusView = view.findViewById<ImageView>(R.id.roomSelectorMuteStatus)
    val unreadCountView = view.findViewById<TextView>(R.id.roomUnreadCount)
    val mainLayout = view.findViewById<LinearLayout>(R.id.roomSelectorMainLayout)
    val personalContainerLayout =
            view.findViewById<RelativeLayout>(R.id.chatPersonalContainerLayout)
}
