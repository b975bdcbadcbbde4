/*
 * Builds the chat overlay view for a shared link from a LinkItem. It inflates a layout, fills in
 * the title or message and the service name, colours everything by the item's author flag, and
 * shows either a thumbnail or a progress bar depending on readiness. The secondary constructor
 * runs setup in a fixed order: inflation in init, then setupUI (which ends in bindStatus and
 * setThumb), then the listeners, then a pre-draw check that clips long messages. Gestures on the
 * link area go through a GestureDetectorCompat back into this view's SwipeListener callbacks,
 * which forward to the optional ChatListener. bindStatus is public, so an existing view can have
 * its status icon and thumbnail refreshed.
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
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat

import com.renridex.pop.R
import com.renridex.pop.chat.callback.ChatListener
import com.renridex.pop.overlay.OverlayViewModel.LinkItem
import com.renridex.pop.utils.SwipeGestureListener
import com.renridex.pop.utils.SwipeListener
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.model.realmPersisted.SessionR
import io.github.florent37.shapeofview.shapes.RoundRectView

internal class LinkOverlayView(context: Context): RelativeLayout(context, null, 0), SwipeListener {

    /**
     * Delegating to this(context) runs the init block first, so the layout is inflated before
     * setupUI looks up its child views; listener and item are assigned before any setup step runs.
     */
    constructor(
            item: LinkItem,
            listener: ChatListener,
            context: Context) : this(context) {

        this.listener = listener
        this.item = item
        setupUI(item)
        setupListeners()
        truncateLinkMessage()
    }

    // ===========================================================================================
    // MARK: Variables
    // ===========================================================================================

    lateinit var item: LinkItem
    /**
     * Starts false and becomes true only when the pre-draw check clips the message to three lines.
     */
    var enableMoreButton = false
    var listener: ChatListener? = null
    /**
     * lateinit: assigned in setupListeners, and read only by the touch listener installed in the
     * same method, so it is set before any touch can arrive.
     */
    private lateinit var gestureDetector: GestureDetectorCompat

    // ===========================================================================================
    // MARK: Initialization
    // ===========================================================================================

    init {

        // Passing this as the root with attachToRoot true adds the inflated views directly under
        // this RelativeLayout, which is what lets the later findViewById calls on this view find
        // them.
        LayoutInflater.from(context)
                .inflate(R.layout.chat_overlay_link, this, true)
    }

    // ===========================================================================================
    // MARK: Setup
    // ===========================================================================================

    @SuppressLint("ClickableViewAccessibility")
    private fun setupListeners() {

        // SwipeGestureListener receives this view as its SwipeListener, so recognised gestures
        // come back to the onSwipe, onSingleTap and onLongPress overrides below.
        gestureDetector = GestureDetectorCompat(context, SwipeGestureListener(this))

        // The lambda returns the detector's result, and that result decides whether the touch
        // event counts as consumed by the link area.
        findViewById<ConstraintLayout>(R.id.linkConstraintLayout).setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
        // A tap on the thumbnail fires onDelete and then onContentClick on the listener, in that
        // order; with no listener set, nothing happens.
        findViewById<RoundRectView>(R.id.thumbRoundRectView).setOnClickListener {
            listener?.onDelete()
            listener?.onContentClick()
        }
        // A tap on the content area fires onRetry and then onContentClick on the listener.
        findViewById<LinearLayout>(R.id.contentLinearLayout).setOnClickListener {
            listener?.onRetry()
            listener?.onContentClick()
        }
    }

    /**
     * The line count is only known after layout, so the check waits for a pre-draw pass instead of
     * running at construction time. The listener is never removed, so it runs before every draw.
     */
    private fun truncateLinkMessage() {

        val messageTextView = findViewById<TextView>(R.id.linkMessageTextView)
        val vto = messageTextView.viewTreeObserver
        vto.addOnPreDrawListener(object:ViewTreeObserver.OnPreDrawListener{

            override fun onPreDraw(): Boolean {

                // Before the first layout pass the TextView has no Layout and lineCount is not yet
                // meaningful, so that pass is skipped.
                if(messageTextView.layout != null) {
                    // For example, a message that lays out to 5 lines is cut to 3, the "more"
                    // label is shown, and enableMoreButton is set. A message of 3 lines or fewer
                    // is left untouched.
                    if(messageTextView.lineCount > 3) {

                        val moreTextView = findViewById<TextView>(R.id.moreTextView)
                        moreTextView.visibility = View.VISIBLE
                        messageTextView.maxLines = 3
                        enableMoreButton = true
                    }
                }

                // Returning true lets the current draw go ahead.
                return true
            }
        })
    }

    /**
     * Toggles between the open-link icon and the progress bar on item.ready, and loads the
     * thumbnail image only once the item is ready.
     */
    private fun setThumb(item: LinkItem) {

        val openLinkIcon = findViewById<ImageView>(R.id.thumbOpenLinkImageView)
        openLinkIcon.visibility = if (item.ready) View.VISIBLE else View.GONE

        val progressBar = findViewById<ProgressBar>(R.id.thumbProgressBar)
        progressBar.visibility = if (item.ready) View.GONE else View.VISIBLE

        if (item.ready) {

            val linkImageView = findViewById<ImageView>(R.id.thumbImageView)
            // The tag marks that a load has already started for this ImageView, so repeated
            // bindStatus calls don't load the image again. If imageUid is null, the tag stays null
            // and a later call can still load it.
            if (linkImageView.tag == null) {
                item.imageUid?.let {

                    // The tag is set before the load starts, so the guard above holds even while
                    // the load is still running.
                    linkImageView.tag = it
                    ImageLoader.load(it)
                            .into(linkImageView)
                }
            }
        }
    }

    private fun setupUI(item: LinkItem) {

        val messageTextView = findViewById<TextView>(R.id.linkMessageTextView)
        val titleTextView = findViewById<TextView>(R.id.linkTitleTextView)
        // Only one of the two text views is visible. A null, empty or whitespace-only message,
        // such as "   ", falls back to showing the title.
        if (!item.message.isNullOrBlank()) {

            messageTextView.text = item.message
            messageTextView.visibility = View.VISIBLE
            titleTextView.visibility = View.GONE
        } else {

            titleTextView.text = item.title
            messageTextView.visibility = View.GONE
            titleTextView.visibility = View.VISIBLE
        }

        val serviceNameTextView = findViewById<TextView>(R.id.serviceTextView)
        serviceNameTextView.text = item.serviceName

        // User
        if (item.author) {

            // Author branch: the title, message, links, "more" label and thumbnail background get
            // the midnight_blue_60 tones, and the service name gets midnight_blue_50.
            val activeUserColor = ContextCompat.getColor(context, R.color.midnight_blue_60)
            val midnightBlue50 = ContextCompat.getColor(context, R.color.midnight_blue_50)
            titleTextView.setTextColor(activeUserColor)
            serviceNameTextView.setTextColor(midnightBlue50)
            messageTextView.apply {

                setTextColor(ContextCompat.getColor(context, R.color.midnight_blue_60))
                setLinkTextColor(ContextCompat.getColor(context, R.color.midnight_blue_60))
            }
            findViewById<ImageView>(R.id.thumbImageView).setBackgroundColor(ContextCompat.getColor(context, R.color.midnight_blue_60))
            findViewById<TextView>(R.id.moreTextView).setTextColor(activeUserColor)
            findViewById<LinearLayout>(R.id.bubbleLinearLayout).background = context.getDrawable(R.drawable.message_background)

        } else { // Peer

            // Peer branch: the message uses midnight_blue, while the title and service name use
            // midnight_blue_50.
            val activePeerColor = ContextCompat.getColor(context, R.color.midnight_blue)
            val loadingColor = ContextCompat.getColor(context, R.color.midnight_blue_20)
            val timeColor = ContextCompat.getColor(context, R.color.midnight_blue_50)
            titleTextView.setTextColor(timeColor)
            serviceNameTextView.setTextColor(timeColor)
            messageTextView.apply {

                setTextColor(activePeerColor)
                setLinkTextColor(activePeerColor)
            }
            // The thumbnail background colour stays visible behind the image until the load fills
            // it.
            findViewById<ImageView>(R.id.thumbImageView).setBackgroundColor(loadingColor)
            findViewById<TextView>(R.id.moreTextView).setTextColor(activePeerColor)
            findViewById<LinearLayout>(R.id.bubbleLinearLayout).background = context.getDrawable(R.drawable.message_white_background_last)
        }

        val sectionLinearLayout = findViewById<LinearLayout>(R.id.linkLinearLayout)
        // Author items are aligned to the end side, and peer items to the start side.
        sectionLinearLayout.gravity = if (item.author) Gravity.END else Gravity.START

        // Status and thumbnail are bound last, after the text and colours have been set.
        bindStatus(item)
    }

    // ===========================================================================================
    // MARK: Callbacks
    // ===========================================================================================

    override fun onSwipeUp() {}

    override fun onSwipeDown() {

        listener?.onContentClick()
    }

    override fun onSingleTap(motionEvent: MotionEvent) {

        listener?.onDelete()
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
     * Public, so a caller can refresh an existing view when the item's readiness or sending status
     * changes, without rebuilding it.
     */
    fun bindStatus(item: LinkItem) {
        // The thumbnail is refreshed first. Because of its tag guard, calling this again after the
        // image has loaded does not reload it.
        setThumb(item)
        // Status
        when (item.sendingStatus) {
            // While the item is sending, a loading icon is shown at full opacity. The ERROR branch
            // below uses the same settings but shows an error icon.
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
