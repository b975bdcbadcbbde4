/*
 * Shows chat items from an OverlayViewModel one at a time as animated bubbles along the bottom of
 * a layout, with an author label above other people's items and a background frame behind them.
 * Each new currentItem builds fresh views: the old item shrinks away while the new one slides up.
 * The new item then stays for a type-dependent delay before onDisplayFinished lets the model move
 * on, and queueEmpty slides everything out. sessionItem updates rebind the visible view in place,
 * and reset clears it. currentItemView, authorView, isItemAnimating, isChatOpen and the handler's
 * single pending callback are shared by all these paths, and viewModel must be set in onCreate
 * before any of them run.
 */
package com.renridex.pop.chat.overlay2

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.chat.callback.ChatCallback
import com.renridex.pop.chat.callback.ChatListener
import com.renridex.pop.chat.overlay.AuthorOverlay
import com.renridex.pop.chat.overlay.ChatToastView
import com.renridex.pop.chat.overlay.ContentOverlay
import com.renridex.pop.chat.overlay.LinkOverlayView
import com.renridex.pop.chat.overlay.MessageOverlayView
import com.renridex.pop.overlay.OverlayViewModel
import com.renridex.pop.overlay.RoomViewModelFactory
import com.renridex.pop.overlay.OverlayViewModel.ContentItem
import com.renridex.pop.overlay.OverlayViewModel.LinkItem
import com.renridex.pop.overlay.OverlayViewModel.MessageItem
import com.renridex.pop.overlay.OverlayViewModel.OverlayItem
import com.renridex.pop.overlay.OverlayViewModel.SessionItem
import com.renridex.pop.overlay.OverlayViewModel.ToastItem
import com.renridex.pop.sheet.viewmodel.RoomSelectorSharedViewModel
import com.renridex.pop.utils.EmptyAnimationListener
import com.renridex.pop.utils.KeyboardUtils
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.utils.setMarginsPx
import com.renridex.pop.view.base.BaseFragment
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

/**
 * Item views are built with this fragment as their ChatListener, so their delete, content-click
 * and retry events come back here and are passed to the view model or to callback.
 */
class ChatOverlayFragment : BaseFragment(), ChatListener {

    companion object {
        /**
         * selectRoom overwrites this argument, so a recreated fragment reloads the most recently
         * selected room.
         */
        private val extraRoomIdKey = "extraRoomIdKey"

        @JvmStatic
        fun newInstance(roomUid: String): ChatOverlayFragment {
            return ChatOverlayFragment().apply {
                arguments = Bundle().apply {
                    putString(extraRoomIdKey, roomUid)
                }
            }
        }
    }

    /**
     * Resolved in onCreate from the parent fragment first, then the activity; if neither
     * implements ChatCallback it stays null and every callback?.call is skipped.
     */
    private var callback: ChatCallback? = null
    private lateinit var sharedViewModel: RoomSelectorSharedViewModel
    private var currentItemView: ViewGroup? = null
    private var authorView: AuthorOverlay? = null
    private var isChatOpen: Boolean = false
    /**
     * Set when an item starts showing and not cleared when its slide-up ends, so it also covers
     * the time the item stays on screen.
     */
    private var isItemAnimating: Boolean = false
    /**
     * Holds at most the one pending display-finished callback; showItem removes it before showing
     * anything new.
     */
    private val handler = Handler()

    /**
     * Display times in milliseconds, counted from the end of an item's slide-up.
     */
    private var shortDelay: Long = 1000
    private var mediumDelay: Long = 1500
    private var defaultDelay: Long = 2000
    private var longDelay: Long = 3000
    /**
     * Animation lengths in milliseconds; slide-out and background fade-out share slideDuration so
     * they end together.
     */
    private var slideDuration: Long = 300
    private var scaleDuration: Long = 300
    private var fadeDuration: Long = 300

    val listener: ChatCallback?
        get() = callback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_overlay, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModel and sharedViewModel are assigned only when an activity, arguments and a room
        // id are all present, which newInstance guarantees; every later lifecycle method reads
        // them.
        activity?.let { activity ->
            arguments?.let { arguments ->
                val roomUid = arguments.getString(extraRoomIdKey)
                if (roomUid != null) {
                    sharedViewModel = ViewModelProvider(activity).get(RoomSelectorSharedViewModel::class.java)
                    // The room view model is scoped to this fragment, while the shared one is
                    // scoped to the activity so other screens see the same bottom-sheet state.
                    viewModel = ViewModelProvider(this, RoomViewModelFactory(roomUid, activity.application)).get(OverlayViewModel::class.java)
                    callback = parentFragment as? ChatCallback ?: activity as? ChatCallback
                }
            }
        }
    }

    lateinit var viewModel: OverlayViewModel

    override fun onResume() {
        super.onResume()
        // Paired with reset in onPause, so each resume starts from a fresh room load.
        viewModel.loadRoom()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObservers()
    }

    /**
     * Returns false so back presses are never consumed here.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onPause() {
        super.onPause()
        viewModel.reset()
    }

    private fun initObservers() {
        observeViewModel()
    }

    override fun onDelete() {
        // The chosen session comes back through selectedMessage, whose observer calls
        // onRoomOpened.
        viewModel.emitSelectedMessage()
    }

    override fun onContentClick() {
        viewModel.discardOverlay()
        // == true treats a null result the same as false.
        if (viewModel.isWelcomeShowing(true) == true) {
            callback?.onChatBotClosed()
        }
    }

    override fun onRetry() {
        callback?.onEmptyRoomClick()
    }

    fun sendMessage(message: String) {
        viewModel.showToast(message)
    }

    fun selectRoom(roomUid: String) {
        // Writes into the existing arguments bundle so the new room outlives recreation.
        arguments?.putString(extraRoomIdKey, roomUid)
        viewModel.switchRoom(roomUid)
    }

    fun selectSession(sessionUid: String) {
        viewModel.showSessionItem(sessionUid)
    }

    private fun observeViewModel() {
        // All observers are bound to viewLifecycleOwner, so requireView inside them runs only
        // while the view exists.
        viewModel.inputEnabled.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(isEnabled: Boolean) {
                val layout = requireView().findViewById<RelativeLayout>(R.id.chatOverlayRelativeLayout)
                layout.visibility = if (isEnabled) View.VISIBLE else View.GONE
            }
        })
        viewModel.currentItem.observe(viewLifecycleOwner, object : Observer<OverlayItem> {
            override fun onChanged(item: OverlayItem) {
                showItem(item)
            }
        })
        viewModel.sessionItem.observe(viewLifecycleOwner, object : Observer<SessionItem> {
            override fun onChanged(item: SessionItem) {
                updateItem(item)
            }
        })
        // Fired when the model has nothing more to show; slides out whatever is visible.
        viewModel.queueEmpty.observe(viewLifecycleOwner, object : Observer<Unit> {
            override fun onChanged(callback: Unit) {
                hideCurrentItem()
            }
        })
        viewModel.reset.observe(viewLifecycleOwner, object : Observer<Unit> {
            override fun onChanged(callback: Unit) {
                clearAllViews()
            }
        })
        viewModel.selectedMessage.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(sessionUid: String) {
                callback?.onRoomOpened(sessionUid)
            }
        })
        viewModel.showHint.observe(viewLifecycleOwner, object : Observer<Unit> {
            override fun onChanged(callback: Unit) {
                playReceiveSound()
            }
        })
        // Forwards the activity-wide bottom-sheet state into this room's view model.
        sharedViewModel.bottomSheetState.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(bottomSheetState: Int) {
                viewModel.onSheetStateChanged(bottomSheetState)
            }
        })
    }

    /**
     * Matches only on type: the update is applied to whatever view is showing if it is the same
     * kind, and dropped when no view or a different kind is on screen.
     */
    private fun updateItem(item: SessionItem) {
        val isMessage = item is MessageItem
        if (isMessage) {
            val view = currentItemView as? MessageOverlayView
            if (view != null) {
                view.bindItem(item)
            }
        } else if (item is LinkItem) {
            val view = currentItemView as? LinkOverlayView
            if (view != null) {
                view.bindStatus(item)
            }
        } else if (item is ContentItem) {
            val view = currentItemView as? ContentOverlay
            if (view != null) {
                view.updateStatusIcon(item)
            }
        }
    }

    /**
     * Drops the field references before removing the children, so later animation callbacks see no
     * current item; the background stays visible while the chat is open.
     */
    private fun clearAllViews() {
        isItemAnimating = false
        currentItemView = null
        authorView = null
        requireView().findViewById<RelativeLayout>(R.id.chatOverlayRelativeLayout).removeAllViews()
        if (!isChatOpen) {
            requireView().findViewById<FrameLayout>(R.id.chatOverlayBackgroundFrameLayout).visibility = View.GONE
        }
    }

    /**
     * Both views are built before anything changes, and the pending delayed callback is removed so
     * the previous item's timer cannot end the new item's display early.
     */
    private fun showItem(item: OverlayItem) {
        val view = createItemView(item)
        val author = createAuthorView(item)
        handler.removeCallbacksAndMessages(null)
        val animateAuthor = !item.sticky
        if (currentItemView != null) {
            // Detaching the listener from the old view's running animation, usually its slide-up,
            // stops it from posting onDisplayFinished for an item that is being replaced.
            val animation = currentItemView!!.animation
            animation?.setAnimationListener(null)
            replaceCurrentItem(currentItemView, view, animateAuthor)
        } else if (!isChatOpen) {
            showOverlayBackground()
        }
        showItemView(view, animateAuthor, author)
        currentItemView = view
        authorView = author
    }

    private fun hideCurrentItem() {
        isItemAnimating = false
        if (currentItemView == null) {
            requireView().findViewById<RelativeLayout>(R.id.chatOverlayRelativeLayout).removeAllViews()
            return
        }
        // Slide distance is 160dp in pixels, or 300 px without a context.
        val height = if (context != null) dpToPx(context!!, 160f).toFloat() else 300f
        val slideOut = TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
                0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
                height)
        slideOut.duration = slideDuration
        slideOut.interpolator = FastOutSlowInInterpolator()
        // Keeps the views at their slid-out position until they are removed.
        slideOut.fillAfter = true
        // Captured because both fields are nulled at the end of this method, long before the
        // animation ends.
        val oldItemView = currentItemView
        val oldAuthorView = authorView
        slideOut.setAnimationListener(object : EmptyAnimationListener() {
            override fun onAnimationEnd(animation: Animation?) {
                // If no new item arrived during the slide-out, everything is cleared; otherwise
                // only these two views are removed so the newly shown item survives.
                if (currentItemView == null) {
                    clearAllViews()
                } else {
                    val layout = requireView().findViewById<RelativeLayout>(R.id.chatOverlayRelativeLayout)
                    layout.removeView(oldItemView)
                    layout.removeView(oldAuthorView)
                }
            }
        })
        // Only the fade runs here; visibility is set to GONE by clearAllViews when the slide-out
        // ends with no new item.
        if (!isChatOpen) {
            hideOverlayBackground()
        }
        if (currentItemView != null) {
            currentItemView!!.startAnimation(slideOut)
        }
        if (authorView != null) {
            authorView!!.startAnimation(slideOut)
        }
        currentItemView = null
        authorView = null
    }

    /**
     * moveAuthor is true for non-sticky items: the author label is lifted onto the new item.
     * Otherwise it shrinks with the old item and is removed.
     */
    private fun replaceCurrentItem(oldItemView: ViewGroup?, newItemView: ViewGroup?, moveAuthor: Boolean) {
        val currentAuthor = authorView
        // Own items shrink towards the right edge, others towards the left, toasts towards the centre
        val x = if (oldItemView is ChatToastView) .5f else if (when (oldItemView) {
                    is MessageOverlayView -> oldItemView.item.author
                    is LinkOverlayView -> oldItemView.item.author
                    is ContentOverlay -> oldItemView.item.author
                    else -> false
                }) 1f else 0f
        // Pivot Y of 0 keeps the top edge fixed, so the bubble collapses towards its top corner.
        val scaleAnimation = ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, 0f)
        scaleAnimation.duration = scaleDuration
        scaleAnimation.interpolator = FastOutSlowInInterpolator()
        // Keeps the shrunken state drawn until the view is removed in the listener below.
        scaleAnimation.fillAfter = true

        scaleAnimation.setAnimationListener(object : EmptyAnimationListener() {
            override fun onAnimationEnd(animation: Animation?) {
                val layout = requireView().findViewById<RelativeLayout>(R.id.chatOverlayRelativeLayout)
                layout.removeView(oldItemView)
                // With the author not moved, the label is removed together with the old item and
                // the field is cleared.
                if (!moveAuthor) {
                    layout.removeView(currentAuthor)
                    authorView = null
                }
            }
        })
        when (oldItemView) {
            is MessageOverlayView -> oldItemView.startBubbleAnimation(scaleAnimation)
            is LinkOverlayView -> oldItemView.startBubbleAnimation(scaleAnimation)
            is ContentOverlay -> oldItemView.animateContentLayout(scaleAnimation)
            is ChatToastView -> oldItemView.startAnimation2(scaleAnimation)
        }
        // Callers pass a non-null old view; showItem calls this only when currentItemView is set.
        shiftCurrentItem(oldItemView!!, newItemView)
        if (moveAuthor) {
            moveAuthorView(currentAuthor, newItemView)
        } else if (currentAuthor != null) {
            currentAuthor.animateAuthorLayout(scaleAnimation)
        }
    }

    /**
     * The final bottom margin is applied at once, then a translation starting at the old offset
     * animates back to zero. Example: old margin 110 px and a new item 150 px tall give toY 160,
     * so the label starts 50 px lower, at its old spot, and rises 50 px.
     */
    private fun moveAuthorView(author: AuthorOverlay?, newItemView: ViewGroup?) {
        if (author != null) {
            // UNSPECIFIED specs measure the new view at its natural size, since it has not been
            // laid out yet.
            newItemView?.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val toY = (newItemView?.measuredHeight ?: 0) + 10f
            val fromY = (author.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            author.setMarginsPx(bottom = toY)
            val move = TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
                    0f, Animation.ABSOLUTE, (toY - fromY), Animation.ABSOLUTE, 0f)
            move.duration = scaleDuration
            move.interpolator = FastOutSlowInInterpolator()
            author.startAnimation(move)
        }
    }

    /**
     * Moves the old item by the height difference while it shrinks. Example: old height 100 px and
     * new 160 px give y1 - y2 = -60, so the old item rises 60 px.
     */
    private fun shiftCurrentItem(currentItemView: ViewGroup, newItemView: ViewGroup?) {
        if (newItemView != null) {
            currentItemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val y1 = currentItemView.measuredHeight.toFloat()
            newItemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val y2 = newItemView.measuredHeight.toFloat()
            val diff = TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, y1 - y2)
            diff.duration = scaleDuration
            diff.interpolator = FastOutSlowInInterpolator()
            currentItemView.startAnimation(diff)
        }
    }

    /**
     * Returns null without a context or for an item of any other type.
     */
    private fun createItemView(item: OverlayItem): ViewGroup? {
        var itemView: ViewGroup? = null
        if (context != null) {
            if (item is MessageItem) itemView = MessageOverlayView(item, this, context!!)
            else if (item is LinkItem) itemView = LinkOverlayView(item, this, context!!)
            else if (item is ContentItem) itemView = ContentOverlay(item, this, context!!)
            else if (item is ToastItem) itemView = ChatToastView(item, this, context!!)
        }
        return itemView
    }

    /**
     * Only items not marked author get a label, and an existing label is reused, so consecutive
     * items from others share one label view that is retitled.
     */
    private fun createAuthorView(item: OverlayItem): AuthorOverlay? {
        var author: AuthorOverlay? = null
        if (context != null) {
            if (item is SessionItem) {
                if (!item.author) {
                    author = authorView
                    if (author == null) {
                        author = AuthorOverlay(context!!)
                    }
                    author.setAuthor(item.authorName, item.authorColor)
                }
            }
        }
        return author
    }

    private fun showItemView(itemView: ViewGroup?, animateAuthor: Boolean, authorView: AuthorOverlay?) {
        isItemAnimating = true
        val layout = requireView().findViewById<RelativeLayout>(R.id.chatOverlayRelativeLayout)
        // Index 0 draws the new item beneath existing children, so the shrinking old item stays on
        // top until it is removed.
        // Items and their author sit on the layout's bottom edge, the author's bottom margin lifting
        // it above the item.
        layout.addView(itemView, 0, bottomAligned(ViewGroup.LayoutParams.MATCH_PARENT))
        // The new item starts 160dp below its place and slides up over fadeDuration.
        val height = if (context != null) dpToPx(context!!, 160f).toFloat() else 300f
        val slideUp = TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
                0f, Animation.ABSOLUTE, height, Animation.ABSOLUTE,
                0f)
        slideUp.duration = fadeDuration
        slideUp.interpolator = FastOutSlowInInterpolator()
        // How long the item stays visible depends on its type and, for messages, on the text length
        val delay = when (itemView) {
            is MessageOverlayView -> {
                // Example: a 25-character message stays 1000 ms, 45 characters 2000 ms, 80
                // characters 3000 ms; exactly 30 or 60 get the default.
                if (itemView.findViewById<TextView>(R.id.longMessageTextView).text.length < 30) shortDelay
                else if (itemView.findViewById<TextView>(R.id.longMessageTextView).text.length > 60) longDelay
                else defaultDelay
            }
            is LinkOverlayView -> longDelay
            is ContentOverlay -> longDelay
            is ChatToastView -> mediumDelay
            else -> defaultDelay
        }
        slideUp.setAnimationListener(object : EmptyAnimationListener() {
            override fun onAnimationEnd(animation: Animation?) {
                // The display timer starts only after the slide-up ends, and showItem cancels it
                // if another item arrives first.
                handler.postDelayed({
                    if (viewModel.isWelcomeShowing(false) == true) {
                        callback?.onChatBotClosed()
                    }
                    // Tells the model this item's time is up so it can emit the next item or
                    // queueEmpty.
                    viewModel.onDisplayFinished()
                }, delay)
            }
        })
        if (itemView != null) {
            itemView.startAnimation(slideUp)
        }
        if (animateAuthor) {
            // Added only when no label is on screen yet; a reused label is already attached and is
            // moved by moveAuthorView instead.
            if (authorView != null && this.authorView == null) {
                layout.addView(authorView, -1, bottomAligned(ViewGroup.LayoutParams.WRAP_CONTENT))
                itemView?.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                // Lifts the label 10 px above the item's measured height, since both are aligned
                // to the layout's bottom.
                authorView.setMarginsPx(bottom = (itemView?.measuredHeight ?: 0) + 10f)
                authorView.startAnimation(slideUp)
            }
        }
    }

    /**
     * Both item and author views use these params, so their vertical placement comes only from
     * bottom margins.
     */
    private fun bottomAligned(width: Int) = RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        .apply { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) }

    /**
     * Runs on each showHint event; nothing plays once the fragment has no context.
     */
    private fun playReceiveSound() {
        if (context == null) return
        KeyboardUtils.playSound(context!!, R.raw.receive)
    }

    /**
     * Records whether the chat is open; the background is changed directly only while no item is
     * showing.
     */
    fun setChatOpen(isOpen: Boolean) {
        if (isOpen) {
            isChatOpen = true
            // isItemAnimating is set in showItemView and cleared in hideCurrentItem and
            // clearAllViews. While it is set, the item flow drives the background.
            if (!isItemAnimating) {
                showOverlayBackground()
            }
        } else {
            isChatOpen = false
            if (!isItemAnimating) {
                requireView().findViewById<FrameLayout>(R.id.chatOverlayBackgroundFrameLayout).visibility = View.GONE
            }
        }
    }

    /**
     * Becomes visible first so the fade-in from 0 to 1 can be seen.
     */
    private fun showOverlayBackground() {
        val layout = requireView().findViewById<FrameLayout>(R.id.chatOverlayBackgroundFrameLayout)
        layout.visibility = View.VISIBLE
        val fadeIn = AlphaAnimation(0f, 1f)
        fadeIn.duration = fadeDuration
        requireView().findViewById<FrameLayout>(R.id.chatOverlayBackgroundFrameLayout).startAnimation(fadeIn)
    }

    /**
     * Uses slideDuration so the fade finishes together with the item slide-out.
     */
    private fun hideOverlayBackground() {
        val fadeOut = AlphaAnimation(1f, 0f)
        fadeOut.duration = slideDuration
        requireView().findViewById<FrameLayout>(R.id.chatOverlayBackgroundFrameLayout).startAnimation(fadeOut)
    }

}
