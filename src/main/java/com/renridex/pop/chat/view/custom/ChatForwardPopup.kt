/*
 * Popup that lists chat rooms and, on a tap, passes the session uid and the tapped room's uid to
 * the listener. Init inflates the layout, installs the click handler, then attaches the adapter.
 */
package com.renridex.pop.chat.view.custom

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ListView
import com.renridex.pop.R
import com.renridex.pop.forward.ForwardAdapter
import com.renridex.pop.home.contract.LinkListener

class ChatForwardPopup(context: Context, val roomsList: ArrayList<ChatRoomInfo>, val sessionUid: String, val listener: LinkListener?) : FrameLayout(context) {

    /**
     * Null until setupAdapter runs; the click handler checks it before reading an item.
     */
    var adapter: ForwardAdapter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.chat_forward_popup, this, true)
        // Runs before the adapter exists, which works because the handler reads adapter only when
        // a click happens.
        setupItemClickListener()
        setupAdapter()
    }

    private fun setupItemClickListener() {
        findViewById<ListView>(R.id.forwardListView).setOnItemClickListener { parent, clickedView, position, id ->
            adapter?.let {
                // Assumes every adapter item is a ChatRoomInfo. A null listener makes the
                // click a no-op.
                val roomInfo = it.getItem(position) as ChatRoomInfo
                listener?.onLinkSelected(sessionUid, roomInfo.roomUid)
            }
        }
    }

    private fun setupAdapter() {
        adapter = ForwardAdapter(context, roomsList)
        findViewById<ListView>(R.id.forwardListView).adapter = adapter
    }

}
