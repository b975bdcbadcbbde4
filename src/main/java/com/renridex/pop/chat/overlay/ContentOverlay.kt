/*
 * Shows one chat media bubble, either external content or a bundled resource, loaded into an
 * ImageView with Glide. It sits at the end or start of the row depending on item.author, shows a
 * sending-status icon, and turns a swipe down into ChatListener.onContentClick. The item
 * constructor first inflates the layout through the context constructor, then runs setupUI, which
 * loads the media, aligns the bubble and sets the status icon, and finally wires the touch
 * gestures. Every load shows a progress bar that Glide's listeners hide again. Child views are
 * looked up through getCachedView, and detaching from the window clears the Glide request.
 */
package com.renridex.pop.chat.overlay

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.view.GestureDetectorCompat
import com.renridex.pop.R
import com.renridex.pop.chat.callback.ChatListener
import com.renridex.pop.overlay.OverlayViewModel.ContentItem
import com.renridex.pop.utils.MediaType2
import com.renridex.pop.utils.SwipeGestureListener
import com.renridex.pop.utils.SwipeListener
import com.renridex.pop.utils.dpToPx
import com.renridex.poplib.model.realmPersisted.SessionR
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

class ContentOverlay : RelativeLayout, SwipeListener {
    /**
     * Set only by the item constructor. A view built with the context-only constructor leaves it
     * unset, and reading it then throws.
     */
    lateinit var item: ContentItem
    /**
     * Assigned in setupGestureDetector. The touch listener reads it on every event, so the
     * listener must not fire before that method has run.
     */
    private lateinit var gestureDetectorCompat: GestureDetectorCompat
    var listener: ChatListener? = null
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The delegation to this(context) inflates the layout first. setupUI and setupGestureDetector
     * both look up child views and need that layout to exist.
     */
    constructor(item: ContentItem, listener: ChatListener, context: Context) : this(context) {
        this.listener = listener
        this.item = item
        setupUI(item)
        setupGestureDetector()
    }

    constructor(context: Context) : super(context, null, 0) {
        LayoutInflater.from(context).inflate(R.layout.chat_overlay_content, this, true)
    }

    /**
     * The branch depends on contentType. MediaType2.GIF.code goes through loadGif at a 200 dp
     * square. The -1 passed by setupUI for emojiGifResource loads at 60 dp. Any other value loads
     * at 120 dp.
     */
    private fun loadContent(contentUrl: Any?, contentType: Int) {
        // Show loader
        val loader = getCachedView(R.id.bubbleGifProgressBar) as ProgressBar
        // Shown before every load. The listeners hide it once the load succeeds or fails.
        loader.visibility = VISIBLE

        if (contentType == MediaType2.GIF.code) {
            loadGif(contentUrl)
        } else {
            val listener: RequestListener<Drawable> = object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Hide loader
                    (getCachedView(R.id.bubbleGifProgressBar) as ProgressBar).visibility = GONE
                    // Returning true tells Glide the failure is handled, so Glide does not pass it
                    // on to the ImageView target, and no error drawable is set.
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Hide loader
                    val loader = getCachedView(R.id.bubbleGifProgressBar) as ProgressBar
                    loader.visibility = GONE
                    // Returning false lets Glide go on to set the drawable on the ImageView.
                    return false
                }
            }
            // The override size makes Glide decode and scale the image to this square box rather
            // than to the view's measured size.
            val px = context.dpToPx(120f)

            // Content type -1 marks a resource id, shown at a smaller size
            if (contentType == -1) {
                val px_50 = context.dpToPx(60f)
                Glide.with(context)
                    .load(contentUrl)
                    .apply(RequestOptions().override(px_50, px_50))
                    .addListener(listener)
                    .into(getCachedView(R.id.bubbleGifImageView) as ImageView)
            } else {
                Glide.with(context)
                    .load(contentUrl)
                    .apply(RequestOptions().override(px, px)) // Size on screen
                    .addListener(listener)
                    .into(getCachedView(R.id.bubbleGifImageView) as ImageView)
            }
        }
    }

    /**
     * asGif makes Glide decode the content as an animated GifDrawable. The listener follows the
     * same rule as the one in loadContent: it hides the loader on both outcomes and handles
     * failures itself.
     */
    private fun loadGif(contentUrl: Any?) {
        val listener: RequestListener<GifDrawable> = object : RequestListener<GifDrawable> {
            override fun onResourceReady(
                resource: GifDrawable,
                model: Any?,
                target: Target<GifDrawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // Hide loader
                val loader = getCachedView(R.id.bubbleGifProgressBar) as ProgressBar
                loader.visibility = GONE
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<GifDrawable>?,
                isFirstResource: Boolean
            ): Boolean {
                // Hide loader
                (getCachedView(R.id.bubbleGifProgressBar) as ProgressBar).visibility = GONE
                return true
            }
        }
        Glide.with(context)
            .asGif()
            .load(contentUrl)
            .apply(
                RequestOptions().override(
                    context.dpToPx(200f),
                    context.dpToPx(200f)
                )
            ) // Tamaño en pantalla
            .addListener(listener)
            .into(getCachedView(R.id.bubbleGifImageView) as ImageView)
    }

    /**
     * The touch listener never calls performClick, which is what the lint suppression covers.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupGestureDetector() {
        val swipeListener = SwipeGestureListener(this)
        // The detector gets this overlay as its SwipeListener, so recognised gestures come back to
        // the on* overrides below. The touch listener returns the detector's result, so an event
        // counts as consumed only when the detector handles it.
        gestureDetectorCompat = GestureDetectorCompat(context, swipeListener)
        (getCachedView(R.id.bubbleGifRelativeLayout) as RelativeLayout).setOnTouchListener { _, event ->
            gestureDetectorCompat.onTouchEvent(event)
        }
    }

    override fun onSwipeUp() {
        // Do nothing
    }

    /**
     * This is the only gesture that acts: it forwards to the listener, and does nothing while the
     * listener is null.
     */
    override fun onSwipeDown() {
        listener?.onContentClick()
    }

    override fun onSingleTap(motionEvent: MotionEvent) {
        // Do nothing
    }


    override fun onLongPress() {
        // Do nothing
    }

    override fun onSwipeRight() {
        // Do nothing
    }

    override fun onSwipeLeft() {
        // Do nothing
    }

    fun animateContentLayout(animation: Animation) {
        val layout = getCachedView(R.id.bubbleGifRelativeLayout) as RelativeLayout
        layout.startAnimation(animation)
    }

    /**
     * Every status branch sets visibility to VISIBLE again, because an earlier call may have hit
     * the else branch and set it to GONE. The drawable ids are passed as raw integers.
     */
    fun updateStatusIcon(item: ContentItem) {
        // SENDING, ERROR and SEEN icons are drawn opaque, while DELIVERED and SENT use half alpha.
        // Any other status hides the icon.
        when (item.sendingStatus) {
            SessionR.eSessionSendingStatus.SENDING -> {
                (getCachedView(R.id.overlayStatusImageView) as ImageView).visibility = VISIBLE
                (getCachedView(R.id.overlayStatusImageView) as ImageView).setImageResource(2131233362)
                (getCachedView(R.id.overlayStatusImageView) as ImageView).alpha = 1F
            }
            SessionR.eSessionSendingStatus.ERROR -> {
                (getCachedView(R.id.overlayStatusImageView) as ImageView).visibility = VISIBLE
                (getCachedView(R.id.overlayStatusImageView) as ImageView).setImageResource(2131233354)
                (getCachedView(R.id.overlayStatusImageView) as ImageView).alpha = 1F
            }
            SessionR.eSessionSendingStatus.DELIVERED -> {
                (getCachedView(R.id.overlayStatusImageView) as ImageView).visibility = VISIBLE
                (getCachedView(R.id.overlayStatusImageView) as ImageView).setImageResource(2131230985)
                (getCachedView(R.id.overlayStatusImageView) as ImageView).alpha = 0.5F
            }
            SessionR.eSessionSendingStatus.SENT -> {
                (getCachedView(R.id.overlayStatusImageView) as ImageView).visibility = VISIBLE
                (getCachedView(R.id.overlayStatusImageView) as ImageView).setImageResource(2131233561)
                (getCachedView(R.id.overlayStatusImageView) as ImageView).alpha = 0.5F
            }
            SessionR.eSessionSendingStatus.SEEN -> {
                (getCachedView(R.id.overlayStatusImageView) as ImageView).visibility = VISIBLE
                (getCachedView(R.id.overlayStatusImageView) as ImageView).setImageResource(2131230988)
                (getCachedView(R.id.overlayStatusImageView) as ImageView).alpha = 1F
            }
            else -> {
                (getCachedView(R.id.overlayStatusImageView) as ImageView).visibility = GONE
            }
        }
    }

    /**
     * Cancels any load still in progress for the bubble image and releases its resource once the
     * view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Glide.with(context).clear(getCachedView(R.id.bubbleGifImageView) as ImageView)
    }

    /**
     * externalContent takes priority over emojiGifResource. When both are null, no load runs at
     * all.
     */
    fun setupUI(item: ContentItem) {
        val externalContent = item.externalContent
        if (externalContent != null) {
            loadContent(externalContent.contentUrl, externalContent.contentType)
        } else if (item.emojiGifResource != null) {
            loadContent(item.emojiGifResource!!, -1)
        }
        val paramsParent = getCachedView(R.id.contentRelativeLayout) as RelativeLayout
        // As an example, when item.author is true the container gets END gravity, and the image
        // gets ALIGN_PARENT_END and FIT_END. When it is false, all three switch to the START side.
        val gravity = if (item.author)  Gravity.END else Gravity.START
        paramsParent.gravity = gravity

        val params = (getCachedView(R.id.bubbleGifImageView) as ImageView).layoutParams as LayoutParams
        if (item.author) {
            params.addRule(ALIGN_PARENT_END)
            // The opposite rule is removed so that params reused from an earlier setupUI call
            // cannot hold both alignments at once.
            params.removeRule(ALIGN_PARENT_START)
            (getCachedView(R.id.bubbleGifImageView) as ImageView).scaleType =
                ImageView.ScaleType.FIT_END
        } else {
            params.addRule(ALIGN_PARENT_START)
            params.removeRule(ALIGN_PARENT_END)
            (getCachedView(R.id.bubbleGifImageView) as ImageView).scaleType = ImageView.ScaleType.FIT_START
        }
        (getCachedView(R.id.bubbleGifImageView) as ImageView).layoutParams = params
        // The status icon is refreshed from the same item on every setupUI call.
        updateStatusIcon(item)
    }

    /**
     * Lazily creates the map and caches each found view by id. A null result is stored too, so an
     * id missing from the layout is searched again on later calls.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
