/*
 * Shows the current room's chip with its avatar and name, and a "someone is typing" line under it.
 * setChipData fills the name and avatar, and the setters toggle the selector arrow, the remove
 * icon and whether the chip is enabled. setShowWritingState must be called before
 * setWritingMessage, because the typing line appears only if that flag was already set. While the
 * line shows, the ticker Runnable is run on updateHandler, and refresh rebuilds the text from
 * writingMessage and the dots counter. Both setWritingMessage and onDetachedFromWindow cancel
 * pending ticks first.
 */
package com.renridex.pop.roomselector.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.renridex.pop.R
import com.renridex.pop.capture.model.ChatInputViewModel
import com.renridex.pop.roomselector.item.RoomChipDataObject

/**
 * The current room's chip: its avatar and name, and, while a member types, who is typing with
 * dots that RoomWritingTicker animates.
 */
class RoomChipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    /**
     * The main-thread handler the ticker is posted on and removed from.
     */
    val updateHandler = Handler(Looper.getMainLooper())
    private val ticker = RoomWritingTicker(this)
    /**
     * Read only in setWritingMessage, so changing it does not hide or show a typing line that is
     * already displayed.
     */
    private var showWritingState = false
    /**
     * The last typing text received, kept so refresh can rebuild the label on each tick.
     */
    private var writingMessage: String? = null
    /**
     * How many dots refresh last showed, cycling 1, 2, 3.
     */
    private var dots = 0

    init {
        // The layout is attached to this FrameLayout, so the findViewById calls below search
        // inside it.
        LayoutInflater.from(context).inflate(R.layout.view_room_chip, this, true)
    }

    /**
     * Looked up on every access rather than cached.
     */
    val chipView: View
        get() = findViewById(R.id.roomChipLayout)

    fun setChipVisible(visible: Boolean) {
        chipView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSelectorShown(shown: Boolean) {
        findViewById<ImageView>(R.id.roomChipSelectorImageView).visibility = if (shown) View.VISIBLE else View.GONE
    }

    fun setInputEnabled(enabled: Boolean) {
        chipView.isEnabled = enabled
    }

    /**
     * In the header the selector opens below the chip, so its arrow points down.
     */
    fun setHeaderMode(headerMode: Boolean) {
        findViewById<ImageView>(R.id.roomChipSelectorImageView).rotation = if (headerMode) 180f else 0f
    }

    fun setShowWritingState(show: Boolean) {
        showWritingState = show
    }

    fun setRemovable(removable: Boolean) {
        findViewById<ImageView>(R.id.roomChipRemoveImageView).visibility = if (removable) View.VISIBLE else View.GONE
    }

    fun setChipData(data: RoomChipDataObject) {
        findViewById<TextView>(R.id.roomChipNameTextView).text = data.roomName
        findViewById<RoomAvatarView>(R.id.roomChipAvatarView).setRoomAvatar(data.color, data.roomName.ifEmpty { " " })
    }

    /**
     * A null message ends the typing state.
     */
    fun setWritingMessage(data: ChatInputViewModel.WritingMessageDataEvent) {
        // Stored even when the typing line stays hidden, so refresh always uses the newest text.
        writingMessage = data.writingMessage
        // Cancels pending ticks before any restart, so two tick loops never run at once and a null
        // message stops the animation.
        updateHandler.removeCallbacks(ticker)
        val writingView = findViewById<TextView>(R.id.roomChipWritingTextView)
        if (showWritingState && data.writingMessage != null) {
            // A null colour keeps the text view's current colour.
            data.color?.let { writingView.setTextColor(it) }
            writingView.visibility = View.VISIBLE
            // Starting from 0 makes the next refresh show one dot.
            dots = 0
            // Runs the ticker at once on the calling thread rather than posting it.
            ticker.run()
        } else {
            writingView.visibility = View.GONE
        }
    }

    /**
     * Shows the typing text with one to three dots, one more at each tick.
     */
    fun refresh() {
        // 0 gives 1, 1 gives 2, 2 gives 3, and 3 gives 1 again.
        dots = dots % 3 + 1
        findViewById<TextView>(R.id.roomChipWritingTextView).text = writingMessage + ".".repeat(dots)
    }

    override fun onDetachedFromWindow() {
        // Removes pending ticks so none fire on a view that has left the window.
        updateHandler.removeCallbacks(ticker)
        super.onDetachedFromWindow()
    }
}
