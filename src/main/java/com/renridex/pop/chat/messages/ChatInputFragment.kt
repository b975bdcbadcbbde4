/*
 * Drives a chat message input panel: a text field, an action button whose icon and visibility
 * follow an input mode, a room chip, an emoji/GIF keyboard hosted as a child fragment, a capture
 * thumbnail preview and a trending news panel. onCreate builds the view model from the room id in
 * the arguments and finds the ChatView listener, and onViewCreated then wires views, listeners,
 * LiveData observers and the keyboard. User events mostly go to the view model, whose LiveData
 * streams come back into private render methods, while room selection, closing and onboarding
 * requests go to parentListener. Most view access goes through requireView(), so these methods
 * must only run while the view exists.
 */
package com.renridex.pop.chat.messages

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.renridex.pop.R
import com.renridex.pop.home.contract.ChatView
import com.renridex.pop.home.contract.SuggestionListener
import com.renridex.pop.capture.model.ChatInputViewModel
import com.renridex.pop.capture.model.ChatInputViewModelFactory
import com.renridex.pop.roomselector.item.RoomChipDataObject
import com.renridex.pop.roomselector.views.RoomChipView
import com.renridex.pop.utils.DisplayUtils
import com.renridex.pop.utils.EmojiGifCustomEditText
import com.renridex.pop.utils.FileSelectionListener
import com.renridex.pop.utils.KeyboardUtils
import com.renridex.pop.utils.MediaType2
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.utils.setMarginsPx
import com.renridex.pop.utils.setPaddingDp
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.view.base.BaseFragment
import com.renridex.poplib.manager.POPAnalyticsManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import androidx.core.view.isVisible

import kotlin.jvm.JvmStatic

import org.jetbrains.anko.sdk21.coroutines.onClick
import org.jetbrains.anko.sdk21.coroutines.onFocusChange
import org.jetbrains.anko.sdk21.coroutines.onLayoutChange
import com.kevalpatel2106.emoticongifkeyboard.EmoticonGIFKeyboardFragment
import com.kevalpatel2106.emoticonpack.android8.Android8EmoticonProvider
import com.kevalpatel2106.gifpack.tenor.TenorGifProvider

open class ChatInputFragment : BaseFragment(), FileSelectionListener, SuggestionListener {
    companion object {
        /**
         * Argument key under which newInstance and setRoomId store the room id and onCreate reads
         * it back; it is a var, but nothing in this class reassigns it.
         */
        private var extraRoomIdKey: String = "extraRoomIdKey"

        /**
         * onCreate depends on the id stored here: without it onCreate returns before creating
         * viewModel, and any later use of viewModel throws.
         */
        @JvmStatic
        fun newInstance(roomUid: String): ChatInputFragment {
            val frag = ChatInputFragment()

            val arguments = Bundle()
            arguments.putString(extraRoomIdKey, roomUid)
            frag.arguments = arguments
            return frag
        }
    }

    /**
     * Assigned only in onCreate, and only when both the activity and the room id argument are
     * present; every other method assumes that happened.
     */
    lateinit var viewModel: ChatInputViewModel
    /**
     * Resolved in onCreate, parent fragment first, then activity; stays null if neither implements
     * ChatView, and then every forwarded callback is skipped by the safe calls.
     */
    protected var parentListener: ChatView? = null
        private set
    /**
     * Created in setupEmojiKeyboard only when a context exists; while null, isEmojiKeyboardOpen
     * returns false and showing or stopping the keyboard does nothing.
     */
    private var emojiKeyboardFragment: EmoticonGIFKeyboardFragment? = null

    /**
     * Returns the first TrendingNewsFragment among the child fragments, or null;
     * setTrendingNewsVisible uses it to reuse an existing instance rather than add a second, and
     * isTrendingVisible reads its visibility.
     */
    private fun findEmojiKeyboardFragment(): TrendingNewsFragment? {
        return childFragmentManager.fragments
            .filterIsInstance<TrendingNewsFragment>()
            .firstOrNull()
    }

    /**
     * With stickers enabled, plays the tutorial animation first and opens the room selector when
     * it completes; otherwise opens the selector at once. The animation's y is the chip's window
     * top minus 350dp in pixels, e.g. chip top 1800px with 350dp = 1050px gives 750; x is 0.
     */
    private fun showInputChipPopup() {
        context?.let { ctx ->
            if (viewModel.isStickerEnabled) {
                var radius = dpToPx(ctx, 350F)
                val location = IntArray(2)
                // getLocationInWindow fills the array as [x, y]; only y is used.
                requireView().findViewById<RoomChipView>(R.id.inputChipView).getLocationInWindow(location)

                parentListener?.showAnimation(viewModel.tutorialRes, {
                    parentListener?.onRoomSelectorClick(requireView().findViewById<RoomChipView>(R.id.inputChipView), true)
                }, 0F, (location[1] - radius).toFloat())
            } else {
                parentListener?.onRoomSelectorClick(requireView().findViewById<RoomChipView>(R.id.inputChipView), true)
            }
        }
    }

    /**
     * Closing puts focus back on the field with the soft keyboard, then closes the emoji fragment.
     * Opening notifies the parent, hides the soft keyboard, marks the sheet open (sheetOpenLive
     * then updates the container and icon) and opens the emoji keyboard only while the trending
     * news panel is not showing.
     */
    private fun toggleEmojiKeyboard() {
        if (isEmojiKeyboardOpen()) {
            setInputState(ChatInputViewModel.Visibility.VISIBLE)
            stopEmojiKeyboard()
        } else {
            parentListener?.onEmptyRoomClick()
            activity?.let {
                KeyboardUtils.setSoftInputVisible(it, false)
            }
            viewModel.setSheetOpen(true)

            if (!viewModel.trendingNewsVisible) {
                showEmojiKeyboard()
            }
        }
    }

    /**
     * Opens the keyboard fragment and, when a context is present, sends an analytics event; does
     * nothing if the fragment was never created.
     */
    private fun showEmojiKeyboard() {
        emojiKeyboardFragment?.let {
            it.open()
            context?.let { ctx ->
                POPAnalyticsManager.getInstance(ctx).sendOpenEmojiKeyboardEvent()
            }
        }
    }

    private fun forwardInputCancel() {
        parentListener?.onCloseRequested()
    }

    /**
     * Handles taps on the overlay shown while noActiveRooms is true. With link preview enabled it
     * plays the chat_input animation and then dispatches the input mode; otherwise, when there are
     * no active rooms, it shows an alert whose positive action requests onboarding and whose
     * cancel action does nothing.
     */
    private fun onAttachButtonClick() {
        context?.let { ctx ->
            if (viewModel.isLinkPreviewEnabled) {
                var radius = dpToPx(ctx, 350F)
                val location = IntArray(2)

                requireView().findViewById<RoomChipView>(R.id.inputChipView).getLocationInWindow(location)
                // x is 280dp left of the right screen edge: a 1080px screen at density 3 gives
                // 1080 - 840 = 240. y is 350dp above the chip, as in showInputChipPopup.
                parentListener?.showAnimation(
                    R.raw.chat_input,
                    { viewModel.dispatchInputMode() },
                    (DisplayUtils.screenWidth(ctx) - dpToPx(ctx, 280F)).toFloat(),
                    (location[1] - radius).toFloat()
                )
            } else {
                if (viewModel.hasNoActiveRooms()) {
                    (activity as? BaseActivity)?.showAlert(
                        ctx.getString(R.string.chat_input_create_chat_first), ctx.getString(R.string.new_chat_button),
                        { parentListener?.onOnboardingRequested() }, ctx.getString(R.string.cancel), null
                    )
                }
            }
        }
    }

    /**
     * Setting the text fires the TextWatcher, so the view model receives an empty string and the
     * parent gets the new empty state.
     */
    private fun clearMessageText() {
        requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).setText("")
    }

    /**
     * Sets this fragment as the field's emojiGifListener, so picked GIFs reach onFileSelected.
     * Emoticon and GIF configs both deliver selections to the message field, and the keyboard
     * fragment is bound to emojiKeyboardContainer.
     */
    private fun setupEmojiKeyboard() {
        requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).emojiGifListener = this

        context?.let { ctx ->
            val emoticonKeyboardFragment = EmoticonGIFKeyboardFragment.EmoticonConfig()
                .setEmoticonProvider(Android8EmoticonProvider.create())
                .setEmoticonSelectListener(requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText))

            // The Tenor provider gets the key string exactly as written here; GIF results depend
            // on it.
            val gifKeyboardFragment = EmoticonGIFKeyboardFragment.GIFConfig(
                TenorGifProvider.create(
                    ctx, "YOUR_TENOR_API_KEY"
                )
            )
                .setGifSelectListener(requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText))

            emojiKeyboardFragment =
                EmoticonGIFKeyboardFragment.getNewInstance(
                    requireView().findViewById<FrameLayout>(R.id.emojiKeyboardContainer),
                    emoticonKeyboardFragment,
                    gifKeyboardFragment
                )
            emojiKeyboardFragment?.let {
                val fragmentManager = childFragmentManager
                // commitNow attaches the fragment before setupViews returns; replace swaps out any
                // fragment already in the container if this runs again.
                fragmentManager.beginTransaction().replace(R.id.emojiKeyboardContainer, it).commitNow()
            }
        }
    }

    /**
     * The three icon setters differ only in the drawable id given to the action button;
     * applyInputState chooses among them.
     */
    private fun setSendButtonIcon() {
        requireView().findViewById<ImageButton>(R.id.fabButton).setImageResource(2131232905)
    }

    private fun setReplyButtonIcon() {
        requireView().findViewById<ImageButton>(R.id.fabButton).setImageResource(2131230901)
    }

    private fun setCaptureButtonIcon() {
        requireView().findViewById<ImageButton>(R.id.fabButton).setImageResource(2131232896)
    }

    /**
     * Driven by sendEnabled. A visible chip keeps the generic placeholder; a hidden chip puts the
     * room's displayRoomName in the hint instead.
     */
    private fun setInputChipVisible(visible: Boolean) {
        requireView().findViewById<RoomChipView>(R.id.inputChipView).setChipVisible(visible)
        if (visible) {
            requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).hint = getString(R.string.chat_input_text_placeholder)
        } else {
            requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).hint =
                getString(R.string.chat_input_send_placeholder, viewModel.displayRoomName)
        }
    }

    /**
     * Opening shows the container and switches the emoji icon; closing switches only the icon and
     * leaves the container visible, so isEmojiKeyboardOpen then depends on the fragment's
     * isOpen().
     */
    private fun setEmojiKeyboardVisible(hasEmojiKeyboardOpen: Boolean) {
        if (hasEmojiKeyboardOpen) {
            requireView().findViewById<FrameLayout>(R.id.emojiKeyboardContainer).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.emojiImageView).setImageResource(2131232897)
        } else {
            requireView().findViewById<ImageView>(R.id.emojiImageView).setImageResource(2131232900)
        }
    }

    /**
     * Maps the input mode to the action button's icon and visibility, the field's right padding
     * and the suggestion icon. SEND hides the suggestion icon, while CAPTURE and REPLY show it.
     * HIDDEN hides the button and widens the padding from 5dp to 12dp because nothing sits to its
     * right. Any other value changes nothing, but layout is still requested.
     */
    private fun applyInputState(state: ChatInputViewModel.InputMode) {
        when (state) {
            ChatInputViewModel.InputMode.SEND -> {
                setSendButtonIcon()
                requireView().findViewById<ImageButton>(R.id.fabButton).visibility = View.VISIBLE
                requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).setPaddingDp(r = 5F)
                requireView().findViewById<ImageView>(R.id.suggestionImageView).visibility = View.GONE
            }
            ChatInputViewModel.InputMode.CAPTURE ->  {
                setCaptureButtonIcon()
                requireView().findViewById<ImageButton>(R.id.fabButton).visibility = View.VISIBLE
                requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).setPaddingDp(r = 5F)
                requireView().findViewById<ImageView>(R.id.suggestionImageView).visibility = View.VISIBLE
            }
            ChatInputViewModel.InputMode.REPLY ->  {
                setReplyButtonIcon()
                requireView().findViewById<ImageButton>(R.id.fabButton).visibility = View.VISIBLE
                requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).setPaddingDp(r = 5F)
                requireView().findViewById<ImageView>(R.id.suggestionImageView).visibility = View.VISIBLE
            }
            ChatInputViewModel.InputMode.HIDDEN -> {
                requireView().findViewById<ImageButton>(R.id.fabButton).visibility = View.GONE
                requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).setPaddingDp(r = 12F)
                requireView().findViewById<ImageView>(R.id.suggestionImageView).visibility = View.VISIBLE
            }
            else -> {

            }
        }

        // Padding and visibility changes are followed by requestLayout on both views.
        requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).requestLayout()
        requireView().findViewById<ImageButton>(R.id.fabButton).requestLayout()
    }

    /**
     * Swaps the input row for a text notice: showing the notice hides inputFieldLayout, hiding it
     * restores the row. The text is set in both cases.
     */
    private fun showFallbackMessage(showFallbackMessage: Boolean, message: String) {
        requireView().findViewById<TextView>(R.id.fallbackMessageTextView).text = message
        requireView().findViewById<TextView>(R.id.fallbackMessageTextView).visibility = if (showFallbackMessage) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.inputFieldLayout).visibility = if (showFallbackMessage) View.GONE else View.VISIBLE
    }

    /**
     * Left margin = 12dp + chip width × (1 - slideOffset). At density 3, a 300px chip and offset
     * 0.25 give 36 + 225 = 261px; at offset 1 only the 36px base remains. Returns early when the
     * view or chip is gone.
     */
    private fun updateMessageContainerMargin() {
        context?.let { ctx ->
            val chipWidth = view?.findViewById<RoomChipView>(R.id.inputChipView)?.width?.toFloat()
                ?: return
            val baseMarginPx = dpToPx(ctx, 12F)
            val newMarginPx = baseMarginPx + (chipWidth * (1f - viewModel.slideOffset))
            // An unchanged margin asks for no layout: the chip's layout listener calls this again.
            if ((requireView().findViewById<LinearLayout>(R.id.messageContainerLayout).layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin == newMarginPx.toInt()) return
            requireView().findViewById<LinearLayout>(R.id.messageContainerLayout).setMarginsPx(left = newMarginPx)
            requireView().findViewById<LinearLayout>(R.id.messageContainerLayout).requestLayout()
        }
    }

    /**
     * Driven by noActiveRooms; taps on the overlay go to onAttachButtonClick.
     */
    private fun setOverlayVisible(isVisible: Boolean) {
        requireView().findViewById<View>(R.id.overlayChatInputView).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Showing swaps the suggestion icon, reuses or creates the TrendingNewsFragment, adds it only
     * if absent and shows the container. Hiding restores the icon and removes the fragment at
     * once, allowing state loss so it also works after state was saved; the container's visibility
     * is left as it was.
     */
    private fun setTrendingNewsVisible(isVisible: Boolean) {
        if (isVisible) {
            requireView().findViewById<ImageView>(R.id.suggestionImageView).setImageResource(2131232897)
            val findFragment = findEmojiKeyboardFragment() ?: TrendingNewsFragment()
            addFragmentIfAbsent(findFragment, R.id.trendingNewsFragmentContainerLayout)
            requireView().findViewById<FrameLayout>(R.id.trendingNewsFragmentContainerLayout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.suggestionImageView).setImageResource(2131230919)
            findEmojiKeyboardFragment()?.let { f ->
                childFragmentManager.beginTransaction().remove(f).commitNowAllowingStateLoss()
            }
        }
    }

    fun isEmojiKeyboardOpen(): Boolean {
        // False when the keyboard fragment was never created, when its isOpen() check fails, or when
        // the container is not VISIBLE; all three must hold.
        return emojiKeyboardFragment?.takeIf { it.isOpen() }?.let {
            requireView().findViewById<FrameLayout>(R.id.emojiKeyboardContainer).visibility == View.VISIBLE
        } == true
    }

    /**
     * Shows the capture preview with service name and thumbnail; a null title keeps the previous
     * title text. Then reports draft emptiness to the parent and focuses the field with the soft
     * keyboard. Subclasses overriding it take over this whole step.
     */
    protected open fun showCaptureThumbnail(thumb: Bitmap, service: String, title: String?) {
        requireView().findViewById<View>(R.id.inputChatCaptureLayout).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.serviceTextView).text = service
        if (title != null) {
            requireView().findViewById<TextView>(R.id.titleTextView).text = title
        }
        requireView().findViewById<ImageView>(R.id.thumbImageView).setImageBitmap(thumb)
        syncParentState()
        setInputState(ChatInputViewModel.Visibility.VISIBLE)
    }

    /**
     * Called from the emoji toggle, touch handling and setInputState(HIDDEN); the sheet flag is
     * cleared before the fragment closes.
     */
    fun stopEmojiKeyboard() {
        emojiKeyboardFragment?.let {
            // Returns early so setSheetOpen(false) is only sent when isOpen() reports true.
            if (!it.isOpen()) return@let
            viewModel.setSheetOpen(false)
            it.close()
        }
    }

    /**
     * hasFocus also counts focus held by a descendant, while isMessageEditFocused uses isFocused,
     * which counts only the field itself.
     */
    fun isMessageFocused(): Boolean {
        return requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).hasFocus()
    }

    /**
     * Fragment.isVisible needs the fragment added, not hidden, and its view attached and shown;
     * false when no such fragment exists.
     */
    fun isTrendingVisible(): Boolean {
        return findEmojiKeyboardFragment()?.isVisible == true
    }

    fun resetViewModel() {
        viewModel.hideSuggestions()
    }

    /**
     * Null when the view isn't created or its layout params carry no margins.
     */
    fun getBottomMargin(): Int? = view?.let { fragmentView ->
        (fragmentView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
    }

    fun isMessageEditFocused(): Boolean {
        return requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).isFocused
    }

    /**
     * Stores the offset first, because updateMessageContainerMargin reads it back from the view
     * model. Any non-zero offset drops the root background and makes the chip transparent; only
     * exactly 0 restores the white background and full opacity.
     */
    fun onSlideOffset(slideOffset: Float) {
        viewModel.setSlideOffsetValue(slideOffset)

        if (slideOffset != 0f) {
            view?.background = null

            requireView().findViewById<RoomChipView>(R.id.inputChipView).alpha = 0f
        } else {
            view?.setBackgroundColor(Color.WHITE)

            requireView().findViewById<RoomChipView>(R.id.inputChipView).alpha = 1f
        }
        updateMessageContainerMargin()
    }

    /**
     * Reports whether the draft is empty; called after every text change and after the thumbnail
     * is shown or hidden.
     */
    protected fun syncParentState() {
        parentListener?.onEmptyStateChanged(viewModel.isEmptyDraft)
    }

    /**
     * Acts only when the soft keyboard closes. If suggestions were marked open, the emoji keyboard
     * opens in its place and the flag is cleared. If the draft is empty, the field is reset to "",
     * which re-runs the TextWatcher.
     */
    fun onKeyboardOpenChanged(isOpen: Boolean) {
        if (!isOpen) {
            if (viewModel.isSuggestionsOpen) {
                showEmojiKeyboard()
                viewModel.clearSuggestionsOpen()
            }
        }
        if (!isOpen) {
            if (viewModel.isEmptyDraft) {
                requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).setText("")
            }
        }
    }

    /**
     * Hides the preview, empties title and service, clears the image with resource 0, then reports
     * the draft state to the parent.
     */
    protected open fun hideCaptureThumbnail() {
        requireView().findViewById<View>(R.id.inputChatCaptureLayout).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.titleTextView).text = ""

        requireView().findViewById<TextView>(R.id.serviceTextView).text = ""
        requireView().findViewById<ImageView>(R.id.thumbImageView).setImageResource(0)

        syncParentState()
    }

    /**
     * LiveData delivers only once the view lifecycle is started, so the observers registered here
     * first fire after all four steps, including keyboard creation.
     */
    protected open fun setupViews() {
        configureInput()
        setupClickListeners()
        observeViewModel()
        setupEmojiKeyboard()
    }

    /**
     * Loads the suggestion image as a 200×200dp bitmap (600×600px at density 3). When it is ready,
     * the title, URL and bitmap go through the view model and the parent is told the room closed.
     * Only onResourceReady acts, so a load that does not succeed sends nothing.
     */
    override fun onSuggestionSelected(title: String, url: String, imageUrl: String?) {
        context?.let { ctx ->
            Glide.with(ctx)
                .asBitmap()
                .load(imageUrl)
                .apply(
                    RequestOptions().override(
                        dpToPx(
                            ctx,
                            200F
                        ), dpToPx(ctx, 200F)
                    )
                )
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        viewModel.sendSuggestion(title, url, resource)
                        parentListener?.onRoomClosed()
                    }

                    // Nothing to release: the bitmap was handed to the view model, not held by a
                    // view here.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }
    }

    protected open fun setupClickListeners() {
        // The view model decides what the tap does from the current input mode.
        requireView().findViewById<ImageButton>(R.id.fabButton).onClick {
            viewModel.dispatchInputMode()
        }
        requireView().findViewById<FrameLayout>(R.id.removeThumbImageButton).onClick {
            viewModel.resetDraftState()
        }

        // The suggestion icon forwards a close request to the parent.
        requireView().findViewById<ImageView>(R.id.suggestionImageView).onClick {
            forwardInputCancel()
        }
        // On ACTION_DOWN, an unfocused field notifies the parent, closes the emoji keyboard and
        // then focuses with soft input. A focused field re-shows soft input only while the emoji
        // keyboard is closed. Returning false lets the EditText handle the touch itself;
        // performClick on ACTION_UP keeps click semantics.
        requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (!requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).hasFocus()) {
                    parentListener?.onEmptyRoomClick()
                    stopEmojiKeyboard()
                    setInputState(ChatInputViewModel.Visibility.VISIBLE)
                } else if (!isEmojiKeyboardOpen()) {
                    setInputState(ChatInputViewModel.Visibility.VISIBLE)
                }
            }
            if (event.action == MotionEvent.ACTION_UP) v.performClick()
            false
        }
        requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).onFocusChange { _, hasFocus ->
            parentListener?.onInputFocusChanged(hasFocus)
        }
        requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // The view model is updated before syncParentState, so the parent reads the new
            // isEmptyDraft.
            override fun afterTextChanged(s: Editable?) {
                val string = s?.toString().orEmpty()
                viewModel.onTextChanged(string)
                syncParentState()
                // Whitespace-only input is cleared after a short delay
                if (string.isBlank() && string.isNotEmpty()) {
                    // The delayed check finds the field through view?., so it is skipped once the
                    // view is destroyed, and it clears only text still blank after 4000 ms; "  "
                    // left alone becomes "".
                    Handler().postDelayed({
                        view?.findViewById<EmojiGifCustomEditText>(R.id.messageEditText)?.let {
                            if (it.text.isNullOrBlank()) it.setText("")
                        }
                    }, 4_000)
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.emojiImageView).onClick {
            toggleEmojiKeyboard()
        }
        requireView().findViewById<RoomChipView>(R.id.inputChipView).chipView.onClick {
            showInputChipPopup()
        }
        requireView().findViewById<View>(R.id.overlayChatInputView).onClick {
            onAttachButtonClick()
        }
        // The chip's width can change after layout, so the margin is recomputed on chip layout
        // changes as well as on slide offset changes.
        requireView().findViewById<RoomChipView>(R.id.inputChipView).onLayoutChange { _, _, _, _, _, _, _, _, _ ->
            updateMessageContainerMargin()
        }
    }

    /**
     * Each stream feeds one render method or parent callback; all observers use
     * viewLifecycleOwner, so they stop when the view is destroyed.
     */
    protected open fun observeViewModel() {
        viewModel.noActiveRooms.observe(viewLifecycleOwner, Observer {
            setOverlayVisible(it)
        })
        viewModel.roomSelectorShown.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<RoomChipView>(R.id.inputChipView).setSelectorShown(it)
        })
        viewModel.suggestionsVisible.observe(viewLifecycleOwner, Observer {
            setTrendingNewsVisible(it)
        })
        viewModel.sending.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<ProgressBar>(R.id.titleProgressBar).visibility = if (it) View.VISIBLE else View.GONE
        })
        viewModel.inputModeLive.observe(viewLifecycleOwner, Observer {
            applyInputState(it)
        })
        viewModel.canSend.observe(viewLifecycleOwner, Observer {
            view?.findViewById<RelativeLayout>(R.id.sendButtonLayout)?.let { button ->
                button.isVisible = it
            }
        })
        viewModel.showMessageInput.observe(viewLifecycleOwner, Observer { shouldShow ->
            requireView().findViewById<RelativeLayout>(R.id.inputContainerLayout).visibility =
                if (shouldShow) View.VISIBLE else View.GONE
        })
        viewModel.thumbUpdateLive.observe(viewLifecycleOwner, Observer {
            showCaptureThumbnail(it.thumb, it.service, it.title)
        })
        viewModel.clearRequestedLive.observe(viewLifecycleOwner, Observer {
            hideCaptureThumbnail()
        })
        viewModel.messageClearedLive.observe(viewLifecycleOwner, Observer {
            clearMessageText()
        })
        viewModel.captureRequestedLive.observe(viewLifecycleOwner, Observer {
            parentListener?.onCloseSheet()
        })
        viewModel.replyRequestedLive.observe(viewLifecycleOwner, Observer {
            setInputState(ChatInputViewModel.Visibility.VISIBLE)
        })
        viewModel.roomNameLive.observe(viewLifecycleOwner, Observer {
            parentListener?.onMessageSent(it)
        })
        viewModel.sheetOpenLive.observe(viewLifecycleOwner, Observer {
            setEmojiKeyboardVisible(it)
        })
        // sendEnabled drives the room chip and hint, not the send button; canSend drives the
        // button layout.
        viewModel.sendEnabled.observe(viewLifecycleOwner, Observer {
            setInputChipVisible(it)
        })
        viewModel.fallbackMessageLive.observe(viewLifecycleOwner, Observer {
            // A null message is shown as an empty string.
            showFallbackMessage(it.show, it.message ?: "")
        })

    }

    /**
     * With showSoftInputOnFocus off, focusing the field doesn't raise the soft keyboard by itself;
     * setInputState(VISIBLE) shows it explicitly.
     */
    protected fun configureInput() {
        requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).showSoftInputOnFocus = false

        requireView().findViewById<RoomChipView>(R.id.inputChipView).setInputEnabled(true)

    }

    /**
     * Returns when the fragment isn't added. VISIBLE focuses the field and shows soft input.
     * HIDDEN closes the emoji keyboard, hides soft input and clears focus. Other values do
     * nothing.
     */
    fun setInputState(state: ChatInputViewModel.Visibility) {
        if (!isAdded) return

        when (state) {
            ChatInputViewModel.Visibility.VISIBLE -> {
                requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).requestFocus()
                KeyboardUtils.showSoftInput(requireView().findViewById(R.id.messageEditText))
            }
            ChatInputViewModel.Visibility.HIDDEN -> {
                stopEmojiKeyboard()
                activity?.let {
                    KeyboardUtils.setSoftInputVisible(it, false)
                }
                requireView().findViewById<EmojiGifCustomEditText>(R.id.messageEditText).clearFocus()
            }
            else -> {}
        }
    }

    /**
     * Forwards the selected link with its position, optional HTML and payload, and bitmap to the
     * view model; subclasses may override.
     */
    open fun onStickerSelected(
        url: String,
        positionY: Double,
        positionX: Double,
        htmlData: String?,
        payload: String?,
        image: Bitmap
    ) {
        viewModel.onLinkSelected(url, positionY, positionX, htmlData, payload, image)
    }

    fun setMessageInputHidden(hideMessageInput: Boolean, fromUser: Boolean, fromChatBot: Boolean) {
        viewModel.showSuggestionLinks(hideMessageInput, fromUser, fromChatBot)
    }

    /**
     * An event with null fields and a false flag clears the chip's writing indicator.
     */
    fun clearWritingMessage() {
        requireView().findViewById<RoomChipView>(R.id.inputChipView).setWritingMessage(ChatInputViewModel.WritingMessageDataEvent(null, null, false))
    }

    /**
     * Writing the id into the arguments lets a recreated fragment load this room in onCreate; if
     * there is no arguments bundle, only the view model switches.
     */
    fun setRoomId(roomUid: String) {
        arguments?.putString(extraRoomIdKey, roomUid)
        viewModel.switchRoom(roomUid)
    }

    fun setInputChatState(state: ChatInputViewModel.CaptureState) {
        viewModel.setCaptureState(state)
    }

    fun showChipData(chipDataObject: RoomChipDataObject) {
        requireView().findViewById<RoomChipView>(R.id.inputChipView).setChipData(chipDataObject)
    }

    fun setWritingMessage(writingMessage: ChatInputViewModel.WritingMessageDataEvent) {
        requireView().findViewById<RoomChipView>(R.id.inputChipView).setWritingMessage(writingMessage)
    }

    /**
     * Without an activity or a room id it returns early and viewModel stays uninitialized.
     * ViewModelProvider returns the existing view model for this fragment when there is one, so
     * the factory's roomUid applies only on first creation. restoreState runs before loadRoom.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity ?: return
        val roomUid = arguments?.getString(extraRoomIdKey) ?: return
        viewModel = ViewModelProvider(
            this,
            ChatInputViewModelFactory(roomUid, activity.application)
        ).get(ChatInputViewModel::class.java)
        viewModel.restoreState(savedInstanceState)
        viewModel.loadRoom()

        parentListener = parentFragment as? ChatView
            ?: activity as? ChatView
    }

    /**
     * GIFs picked in the field arrive here through emojiGifListener and go to the view model.
     */
    override fun onFileSelected(contentUrl: String, keyboardContent: MediaType2) {
        viewModel.sendGif(contentUrl, keyboardContent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat_input, container, false)
    }

    /**
     * Back presses are not consumed here.
     */
    override fun onBackPressed(): Boolean = false

    override fun onDestroyView() = super.onDestroyView()

    /**
     * The view model writes into the same bundle that onCreate later passes to restoreState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.saveState(outState)
    }

    /**
     * setupViews runs after super, once the view exists for requireView().
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }
}
