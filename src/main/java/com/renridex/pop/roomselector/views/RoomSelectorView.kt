/*
 * A FrameLayout with a height-limited list of rooms and two buttons. It passes every click on to a
 * RoomSelectorListener. bindAdapter attaches the adapter, registers this view for item clicks,
 * sets the separator's visibility and scrolls to the current room. A null listener drops clicks
 * without error.
 */
package com.renridex.pop.roomselector.views

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.renridex.pop.R
import com.renridex.pop.roomselector.collection.RoomSelectorItem
import com.renridex.pop.roomselector.listener.RoomSelectorListener
import com.renridex.pop.utils.MaxHeightRecyclerView
import org.jetbrains.anko.sdk21.coroutines.onClick
import eu.davidea.flexibleadapter.FlexibleAdapter

class RoomSelectorView(context: Context) : FrameLayout(context), FlexibleAdapter.OnItemClickListener {
    /**
     * Kept as a field so that bindAdapter can scroll the list after the adapter is attached.
     */
    private var layoutManager: LinearLayoutManager
    var selectorAdapter: FlexibleAdapter<RoomSelectorItem>? = null
    var listener: RoomSelectorListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.popup_room_selector, this, true)
        layoutManager = LinearLayoutManager(context)
        findViewById<MaxHeightRecyclerView>(R.id.roomSelectorRecyclerView).layoutManager = layoutManager

        setupClickListeners()
    }

    private fun setupClickListeners() {
        // The lambdas read listener when the click happens, so a listener registered after setup
        // still receives the clicks.
        findViewById<LinearLayout>(R.id.roomSelectorNewChat).onClick { listener?.onCreateRoomClick() }
        findViewById<ImageButton>(R.id.roomSelectorMoreChat).onClick { listener?.onCreateWebchatClick() }
    }

    override fun onItemClick(vh: View?, position: Int): Boolean {
        getItemAt(position)?.run {
            // A null roomId is passed on as an empty string.
            listener?.onRoomSelected(roomItemObject.roomId ?: "", roomItemObject.roomName)
        }

        return true
    }

    fun getItemAt(position: Int): RoomSelectorItem? {
        // The type check covers a missing item or one of another type, so both return null instead
        // of failing the cast.
        if (selectorAdapter?.getItem(position) is RoomSelectorItem) {
            return selectorAdapter?.getItem(position) as RoomSelectorItem
        }

        return null
    }

    fun bindAdapter(adapter: FlexibleAdapter<RoomSelectorItem>) {
        findViewById<MaxHeightRecyclerView>(R.id.roomSelectorRecyclerView).adapter = adapter

        this.selectorAdapter = adapter
        adapter.addListener(this)

        // The separator shows only when there are more than six items. Seven items show it; six
        // leave it INVISIBLE, which still takes up layout space.
        findViewById<FrameLayout>(R.id.roomSelectorSeparator).visibility =
                if (adapter.currentItems.size > 6) View.VISIBLE else View.INVISIBLE

        // Finds the index of the first item marked as current, or -1 when none is.
        // scrollToPositionWithOffset takes a position and a pixel offset from the start edge.
        layoutManager.scrollToPositionWithOffset(
                adapter.currentItems.withIndex().firstOrNull {
                    it.value.roomItemObject.isCurrent
                }?.index?:-1, Gravity.BOTTOM)
    }

    fun registerListener(listener: RoomSelectorListener) {
        this.listener = listener
    }
}
