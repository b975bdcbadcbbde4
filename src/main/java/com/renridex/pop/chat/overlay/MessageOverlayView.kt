/*
 * Builds the chat overlay view for a plain text message from a MessageItem. It inflates a layout,
 * sets the text, colours and alignment by the author flag, and shows a sending-status icon. The
 * secondary constructor binds the item, installs a gesture detector on the bubble, and then
 * registers a pre-draw check that clips messages longer than three lines. Gestures on the bubble
 * reach this view's SwipeListener callbacks, which forward to the optional ChatListener. bindItem
 * is public, so an existing view can be rebound to new item data.
 */
package com.renridex.pop.chat.overlay

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat

import com.renridex.pop.R
import com.renridex.pop.chat.callback.ChatListener
import com.renridex.pop.overlay.OverlayViewModel.MessageItem
import com.renridex.pop.utils.SwipeGestureListener
import com.renridex.pop.utils.SwipeListener
import com.renridex.poplib.model.realmPersisted.SessionR

internal class MessageOverlayView (context: Context): RelativeLayout(context, null, 0), SwipeListener {

    /**
     * this(context) runs init first, so bindItem finds the inflated views. item must be assigned
     * before truncateLongMessage, because its pre-draw callback reads item.author, and a
     * lateinit read before assignment throws.
     */
    constructor(
        item: MessageItem,
        listener: ChatListener,
        context: Context) : this(context) {

        this.listener = listener
        this.item = item
        bindItem(item)
        setupListeners()
        truncateLongMessage()
    }

    // ===========================================================================================
    // MARK: Variables
    // ===========================================================================================

    lateinit var item: MessageItem
    /**
     * Set to true only when a peer's message is clipped, because own messages are clipped without
     * showing the "more" label.
     */
    var enableMoreButton = false
    var listener: ChatListener? = null
    /**
     * lateinit: assigned in setupListeners before the bubble's touch listener that reads it is
     * installed.
     */
    private lateinit var gestureDetector: GestureDetectorCompat

    // ===========================================================================================
    // MARK: Initialization
    // ===========================================================================================

    init {

        // The inflated layout is attached directly to this RelativeLayout, so child views are
        // found with findViewById on this view.
        LayoutInflater.from(context)
                .inflate(R.layout.chat_overlay_message, this, true)
    }

    // ===========================================================================================
    // MARK: Setup
    // ===========================================================================================

    @SuppressLint("ClickableViewAccessibility")
    private fun setupListeners() {

        gestureDetector = GestureDetectorCompat(context, SwipeGestureListener(this))

        // Only touches on the bubble go through the gesture detector. The detector's result
        // decides whether each event counts as consumed.
        findViewById<LinearLayout>(R.id.bubbleLinearLayout).setOnTouchListener { _, event ->

            gestureDetector.onTouchEvent(event)
        }
    }

    /**
     * Waits for a pre-draw pass because line counts only exist after layout. The listener stays
     * registered and runs before every draw.
     */
    private fun truncateLongMessage() {

        val bubbleTextView = findViewById<TextView>(R.id.longMessageTextView)
        val vto = bubbleTextView.viewTreeObserver
        vto.addOnPreDrawListener(object:ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {

                // With no Layout yet, as happens before the first layout pass, the check is
                // skipped for that frame.
                bubbleTextView.layout?.let {

                    if (bubbleTextView.lineCount > 3) {

                        bubbleTextView.maxLines = 3
                        // For example, a 6-line message from the author is cut to 3 lines with no
                        // "more" label, while the same message from a peer also shows the label
                        // and sets enableMoreButton.
                        if (!item.author) {

                            findViewById<TextView>(R.id.moreTextView).visibility = View.VISIBLE
                            enableMoreButton = true
                        }
                    }
                }

                // Returning true lets the draw proceed.
                return true
            }
        })
    }

    // ===========================================================================================
    // MARK: Callbacks
    // ===========================================================================================

    override fun onSwipeUp() {}

    /**
     * A downward swipe on the bubble reports a content click to the listener.
     */
    override fun onSwipeDown() {

        listener?.onContentClick()
    }

    /**
     * A single tap fires onRetry and then onContentClick, in that order. This differs from the
     * link overlay, whose tap fires onDelete first.
     */
    override fun onSingleTap(motionEvent: MotionEvent) {

        listener?.onRetry()
        listener?.onContentClick()
    }

    override fun onSwipeRight() {}

    override fun onSwipeLeft() {}

    override fun onLongPress() {}

    // ===========================================================================================
    // MARK: Actions
    // ===========================================================================================

    fun startBubbleAnimation(animation: Animation) {

        findViewById<LinearLayout>(R.id.bubbleLinearLayout).startAnimation(animation)
    }

    /**
     * Sets the text, colours, alignment and status icon from the item. It does not change maxLines
     * or the "more" label, which the pre-draw check handles.
     */
    fun bindItem(item: MessageItem) {

        // Message
        val messageTextView = findViewById<TextView>(R.id.longMessageTextView)
        messageTextView.text = item.message

        // User
        if (item.author) {

            // Author bubbles use message_background with midnight_blue_60 text. Peer bubbles below
            // use message_white_background_last with midnight_blue text.
            findViewById<LinearLayout>(R.id.bubbleLinearLayout).background = context.getDrawable(R.drawable.message_background)
            messageTextView.apply {

                setTextColor(ContextCompat.getColor(context, R.color.midnight_blue_60))
                setLinkTextColor(ContextCompat.getColor(context, R.color.midnight_blue_60))
            }
            findViewById<TextView>(R.id.moreTextView).setTextColor(ContextCompat.getColor(context, R.color.midnight_blue_60))

        } else { // Peer

            findViewById<LinearLayout>(R.id.bubbleLinearLayout).background = context.getDrawable(R.drawable.message_white_background_last)
            messageTextView.apply {

                setTextColor(ContextCompat.getColor(context, R.color.midnight_blue))
                setLinkTextColor(ContextCompat.getColor(context, R.color.midnight_blue))
            }
            findViewById<TextView>(R.id.moreTextView).setTextColor(ContextCompat.getColor(context, R.color.midnight_blue))
        }

        val sectionLinearLayout = findViewById<LinearLayout>(R.id.longMessageLinearLayout)
        // Author messages are aligned to the end side, and peer messages to the start side.
        sectionLinearLayout.gravity = if (item.author) Gravity.END else Gravity.START

        // Status
        when (item.sendingStatus) {
            // Both SENDING and ERROR make the icon visible at full opacity, differing only in the
            // drawable shown.
            SessionR.eSessionSendingStatus.SENDING -> {

                findViewById<ImageView>(R.id.overlayStatusImageView).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_loading)
                    alpha = 1f
                }
            }
            SessionR.eSessionSendingStatus.ERROR -> {

                findViewById<ImageView>(R.id.overlayStatusImageView).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_error_outline)
                    alpha = 1f
                }
            }
            else -> {
                // Any status other than SENDING or ERROR hides the icon and frees its space.
                findViewById<ImageView>(R.id.overlayStatusImageView).apply { visibility = View.GONE }
            }
        }
    }
}
