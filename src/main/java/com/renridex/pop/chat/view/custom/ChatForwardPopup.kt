package com.renridex.pop.chat.view.custom

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ListView
import com.renridex.pop.R
import com.renridex.pop.forward.ForwardAdapter
import com.renridex.pop.home.contract.LinkListener

class ChatForwardPopup(context: Context, val roomsList: ArrayList<MessageForwardItem>, val sessionUid: String, val listener: LinkListener?) : FrameLayout(context) {

    var adapter: ForwardAdapter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.chat_forward_popup, this, true)
        setupItemClickListener()
        setupAdapter()
    }

    private fun setupItemClickListener() {
        // The listener reads adapter when a click happens, so it may be set before setupAdapter.
        findViewById<ListView>(R.id.forwardListView).setOnItemClickListener { parent, clickedView, position, id ->
            adapter?.let {
                // Assumes every adapter item is a MessageForwardItem. A null listener makes the
                // click a no-op.
                val roomInfo = it.getItem(position) as MessageForwardItem
                listener?.onLinkSelected(sessionUid, roomInfo.getRoomUid())
            }
        }
    }

    private fun setupAdapter() {
        adapter = ForwardAdapter(context, roomsList)
        findViewById<ListView>(R.id.forwardListView).adapter = adapter
    }

}
