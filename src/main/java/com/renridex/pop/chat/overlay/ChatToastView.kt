/*
 * Shows a chat toast overlay whose message text comes from a ToastItem. The item-based constructor
 * inflates the layout, binds the text, then attaches a gesture detector to the content layout so
 * that a downward swipe calls the listener's onContentClick. Views are looked up through
 * findViewCached, which remembers each id's view after the first search, and startAnimation2 lets
 * callers animate the container layout.
 */
package com.renridex.pop.chat.overlay

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.GestureDetectorCompat
import com.renridex.pop.R
import com.renridex.pop.chat.callback.ChatListener
import com.renridex.pop.overlay.OverlayViewModel
import com.renridex.pop.utils.SwipeGestureListener
import com.renridex.pop.utils.SwipeListener

class ChatToastView : RelativeLayout, SwipeListener {

    var listener: ChatListener? = null

    private lateinit var gestureDetectorCompat: GestureDetectorCompat

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Inflates with attachToRoot set to true, so the layout's views become children of this view
     * and the lookups made by the other constructor can find them.
     */
    constructor(context: Context) : super(context, null, 0) {
        LayoutInflater.from(context)
                .inflate(R.layout.chat_overlay_toast, this, true)
    }

    /**
     * Order matters: setupUI and initTouchHandling both look up views that the delegated
     * constructor has just inflated.
     */
    constructor(item: OverlayViewModel.ToastItem, listener: ChatListener, context: Context) : this(context) {
        this.listener = listener
        setupUI(item)
        this.initTouchHandling()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initTouchHandling() {
        val swipeGestureListener = SwipeGestureListener(this)
        gestureDetectorCompat = GestureDetectorCompat(context, swipeGestureListener)

        val root = this.findViewCached(R.id.toastContentLayout) as LinearLayout
        // The detector's result is returned, so a touch event counts as consumed only when the
        // detector reports that it handled it.
        root.setOnTouchListener { _, event ->
            gestureDetectorCompat.onTouchEvent(event)
        }
    }

    private fun setupUI(item: OverlayViewModel.ToastItem) {
        val message = this.findViewCached(R.id.toastMessageTextView) as TextView
        message.text = item.message
    }

    /**
     * Only a downward swipe acts, and with no listener set it does nothing.
     */
    override fun onSwipeDown() {
        this.listener?.onContentClick()
    }

    override fun onSwipeUp() {

    }

    override fun onSwipeRight() {

    }

    override fun onSwipeLeft() {

    }

    override fun onSingleTap(motionEvent: MotionEvent) {

    }

    override fun onLongPress() {

    }

    fun startAnimation2(animation: Animation) {
        val layout2 = findViewCached(R.id.toastContainerLayout) as LinearLayout
        layout2.startAnimation(animation)
    }

    /**
     * Creates the map on first use, and getOrPut stores the found view so each id is searched only
     * once for the life of this view.
     */
    fun findViewCached(id: Int): View {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        return cache.getOrPut(id) { this.findViewById(id) }
    }
}
