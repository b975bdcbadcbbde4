/*
 * Shows one chat room's messages in a RecyclerView and connects it to a room-scoped
 * ChatRoomViewModel. The view model supplies the adapter, scroll targets, the unread count and
 * one-shot events. onCreate reads the room uid argument and obtains both view models. It then
 * resolves the host as the parent fragment, or else the activity, when that implements HomeView.
 * Adapter and popup callbacks come in through ForwardListener and LinkListener and go on to the
 * view model, while view-model output becomes host calls, popups, dialer or share intents. Scroll
 * and layout listeners keep the view model's last-visible position current, and fast-scroll
 * visibility and the host's last-item-visible state are derived from it.
 */
package com.renridex.pop.chat.messages

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.chat.view.custom.ChatForwardPopup
import com.renridex.pop.chat.view.custom.ChatPopupView
import com.renridex.pop.chat.view.custom.ChatPopupView2
import com.renridex.pop.sheet.viewmodel.RoomSelectorSharedViewModel
import com.renridex.pop.forward.ForwardListAdapter
import com.renridex.pop.forward.ForwardListener
import com.renridex.pop.home.contract.HomeView
import com.renridex.pop.home.contract.LinkListener
import com.renridex.pop.capture.model.ChatRoomViewModel
import com.renridex.pop.capture.model.MessagesViewModelFactory
import com.renridex.pop.capture.model.ChatInputViewModel.WritingMessageDataEvent
import com.renridex.pop.roomselector.item.RoomChipDataObject
import com.renridex.pop.roomselector.views.RoomChipView
import com.renridex.pop.utils.DisplayUtils
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.utils.setPaddingPx
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.view.base.BaseFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.jetbrains.anko.sdk21.coroutines.onClick
import org.jetbrains.anko.sdk21.coroutines.onLayoutChange

class ChatMessagesFragment : BaseFragment(), ForwardListener, LinkListener {
    companion object {
        /**
         * Bundle key under which newInstance stores the room uid and onCreate reads it back.
         */
        private var extraRoomIdKey = "extraRoomIdKey"

        @JvmStatic
        fun newInstance(roomUid: String): ChatMessagesFragment {
            // The room uid goes into the arguments so that it is still there when the system
            // recreates the fragment.
            return ChatMessagesFragment().apply {
                arguments = Bundle().apply { putString(extraRoomIdKey, roomUid) }
            }
        }
    }

    /**
     * Assigned in onCreate only when both an activity and the room uid argument exist; any later
     * read without them throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: ChatRoomViewModel

    /**
     * Obtained from the activity's ViewModelProvider, so it is shared with other owners in that
     * activity; its bottomSheetState drives room loading and the overlay alpha.
     */
    lateinit var sharedViewModel: RoomSelectorSharedViewModel
    /**
     * Holds the popup created most recently by one of the show methods; dismissPopup and
     * dismissPopupMenu close it.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Null when neither the parent fragment nor the activity implements HomeView, and then every
     * host?. call is skipped.
     */
    private var host: HomeView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity ?: return
        val roomUid = arguments?.getString(extraRoomIdKey) ?: return
        sharedViewModel = ViewModelProvider(activity).get(RoomSelectorSharedViewModel::class.java)
        // The factory gets the room uid, so this view model serves exactly that room; it is scoped
        // to the fragment and is kept across configuration changes.
        viewModel = ViewModelProvider(this, MessagesViewModelFactory(roomUid, activity.application)).get(
            ChatRoomViewModel::class.java
        )
        host = parentFragment as? HomeView ?: activity as? HomeView
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_chat_messages, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // The sheet state is read once here for the first load; later changes arrive through the
        // bottomSheetState observer in observeViewModel.
        viewModel.loadRoom(sharedViewModel.bottomSheetState.value)
    }

    private fun initViews() {
        setupRoomChip()
        setupListeners()
        observeViewModel()
        // Observers run before the layout manager is set here; the scroll helpers cast with as?
        // and skip their work while no LinearLayoutManager is attached.
        setupRecyclerView()
    }

    private fun setupListeners() {
        view!!.findViewById<RoomChipView>(R.id.headerChipView).chipView.onClick {
            host?.onRoomSelectorClick(view!!.findViewById<RoomChipView>(R.id.headerChipView), false)
        }

        view!!.findViewById<RelativeLayout>(R.id.burgerLayout).onClick {
            showOptionsPopup()
        }
        // The fifth and ninth lambda parameters are the new and old bottom edges of the list.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).onLayoutChange { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (!isAdded) return@onLayoutChange
            updateScrollability()
            updateFastScrollVisibility()
            // keep the visible messages in place when the list height changes
            val bottomOffset = oldBottom - bottom
            // oldBottom is 0 on the first layout, when there is no earlier position to keep.
            if (oldBottom != 0 && bottom != oldBottom) {
                val rv = view!!.findViewById<RecyclerView>(R.id.recyclerView)
                // Skipped when the list cannot scroll further down.
                if (rv.canScrollVertically(1)) {
                    rv.scrollBy(0, bottomOffset)
                }
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (!isAdded) return
                    // updateFastScrollVisibility returns false when the last item is visible, and
                    // the host is told so; otherwise the room uid at the last visible position is
                    // reported as viewed.
                    if (!updateFastScrollVisibility()) {
                        host?.onLastItemVisible(true)
                    } else {
                        // The scroll position was just set by updateFastScrollVisibility to the
                        // last visible item.
                        viewModel.getRoomUidAt(viewModel.getScrollPositionValue())?.let {
                            host?.onSessionViewed(it)
                        }
                    }
                }
            })

        view!!.findViewById<RelativeLayout>(R.id.fastScrollLayout).onClick {
            scrollToLast()
        }
    }

    private fun observeViewModel() {
        // Each adapter the view model publishes replaces the current one through bindAdapter.
        viewModel.getMessagesAdapterLiveData().observe(viewLifecycleOwner) { bindAdapter(it) }
        viewModel.selectedUidLiveData.observe(viewLifecycleOwner) { sessionUid ->
            if (sessionUid.isNullOrBlank())
                notifyHostLoaded()
            else
                notifySession(sessionUid)
        }
        viewModel.scrollToPositionLiveData.observe(viewLifecycleOwner) { position ->
            if (position != null) view!!.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(position)
        }
        viewModel.messagesChangedData.observe(viewLifecycleOwner) { refreshBottomState() }
        viewModel.listUpdatedData.observe(viewLifecycleOwner) { updateScrollability() }
        viewModel.getUnreadCountLive().observe(viewLifecycleOwner) { count ->
            view!!.findViewById<TextView>(R.id.unreadMessagesTextView).text = count.toString()
            // The badge is hidden at zero, although its text is still set to "0".
            view!!.findViewById<View>(R.id.unreadMessagesContainerLayout).isVisible = count > 0
        }

        viewModel.openMessageData.observe(viewLifecycleOwner) { host?.onPovOpened(it) }
        viewModel.messageTapData.observe(viewLifecycleOwner) { host?.onChatOpened(it) }
        // Null events are dropped before they reach the host.
        viewModel.chatBotClickData.observe(viewLifecycleOwner) { event -> event?.let { host?.onSuggestionClick(it) } }

        viewModel.openLinkData.observe(viewLifecycleOwner) { link ->
            link?.let { handleLink(it) }
        }
        viewModel.resumeChatBotData.observe(viewLifecycleOwner) { host?.onRefreshRequested() }
        // Each suggestion is passed straight back into the view model while the view lifecycle is
        // active.
        viewModel.getSuggestionLiveData().observe(viewLifecycleOwner) { suggestion ->
            viewModel.onSuggestionReady(suggestion)
        }
        sharedViewModel.bottomSheetState.observe(viewLifecycleOwner) { bottomSheetState ->
            viewModel.onBottomSheetStateChanged(bottomSheetState)
            // States other than collapsed and expanded, such as dragging or settling, leave the
            // overlay alpha unchanged.
            when (bottomSheetState) {
                // setOverlayAlpha inverts its argument, so the overlay is fully opaque when
                // collapsed and transparent when expanded.
                BottomSheetBehavior.STATE_COLLAPSED -> setOverlayAlpha(0F)
                BottomSheetBehavior.STATE_EXPANDED -> setOverlayAlpha(1F)
            }
        }
        // The event carries the invite link and an optional room name for the share intent.
        viewModel.popupData.observe(viewLifecycleOwner) { data ->
            data?.let { shareViaWhatsApp(it.link, it.roomName) }
        }
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        // Items fill from the bottom edge; updateScrollability later switches this off while all
        // items fit on screen.
        layoutManager.stackFromEnd = true
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // No item animation runs on insert, change or removal.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
    }

    private fun bindAdapter(adapter: ForwardListAdapter) {
        // The fragment is removed as listener and the adapter is unset first. Rebinding the same
        // adapter instance therefore never registers this fragment twice. The day headers are
        // shown once the adapter is attached.
        adapter.removeListener(this@ChatMessagesFragment)
        adapter.listener = null
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = null
        // Clears child views left from the previous adapter before the new one is attached.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).removeAllViews()
        adapter.addListener(this@ChatMessagesFragment)
        adapter.listener = this
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setDisplayHeadersAtStartUp(true)
    }

    private fun refreshBottomState() {
        updateBottomState()
    }


    private fun setupRoomChip() {
        view!!.findViewById<RoomChipView>(R.id.headerChipView).setHeaderMode(true)
        view!!.findViewById<RoomChipView>(R.id.headerChipView).setShowWritingState(true)
        view!!.findViewById<RoomChipView>(R.id.headerChipView).setRemovable(false)
    }

    /**
     * Adapter callbacks are forwarded to the view model by adapter position.
     */
    override fun onItemSelected(position: Int) {
        viewModel.selectMessage(position)
    }

    override fun onPositionClicked(position: Int) {
        viewModel.onMessageClick(position)
    }

    override fun onItemRemoved(position: Int) {
        viewModel.onMessageTap(position)
    }

    /**
     * The room header's invitation button.
     */
    override fun onCancel() {
        viewModel.requestInvite()
    }

    override fun onItemViewClicked(position: Int, view: View) {
        // Any selected message is cleared before the forward popup opens for the tapped item.
        viewModel.clearSelectedMessage()
        viewModel.getRoomUidAt(position)?.let { sessionUid -> showSuggestionPopup(view, sessionUid) }
    }

    override fun onTextChanged(link: String) {
        viewModel.openLink(link)
    }

    private fun handleLink(link: String) {
        // tel: links open the dialer and all other schemes go to the host.
        val uri = Uri.parse(link)
        if (uri.scheme == "tel") {
            val pm = context?.packageManager ?: return
            Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse(link)
                // Without an app that handles ACTION_DIAL, nothing happens instead of an
                // ActivityNotFoundException.
                if (resolveActivity(pm) != null) startActivity(this)
            }
        } else {
            host?.onLinkClick(link)
        }
    }

    override fun onLinkSelected(
        sessionUid: String,
        roomUid: String
    ) {
        // ChatForwardPopup is given this fragment as its listener, and a selection there sends the
        // session uid and target room uid to the host.
        host?.onForwardSession(sessionUid, roomUid)
    }


    private fun showOptionsPopup() {
        context?.let { ctx ->
            popupWindow?.dismiss()
            popupWindow = PopupWindow(ctx)
            popupWindow?.apply {
                isFocusable = true
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT

                elevation = 10f
                val popupContent = ChatPopupView(
                    ctx,
                    host, viewModel.canInvite(),
                    viewModel.getMuteState(), viewModel.isDirectRoom(), viewModel.isPopshotRoom()
                )
                // With UNSPECIFIED specs the content is measured at its natural size;
                // measuredWidth is needed for the x offset below.
                popupContent.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                contentView = popupContent
                setBackgroundDrawable(ctx.getDrawable(R.drawable.download_popup_background))
                // Example: content 200 px wide and 40dp = 120 px at density 3 give -80, so the
                // popup spans from 80 px left of the anchor's left edge to 120 px right of it.
                val xOffset = -popupContent.measuredWidth + ctx.dpToPx(40f)

                // A negative y offset raises the popup 40dp so that it overlaps the burger anchor
                // instead of sitting below it.
                val bottomOffset = ctx.dpToPx(-40f)
                this.showAsDropDown(
                    view?.findViewById<RelativeLayout>(R.id.burgerLayout),
                    xOffset,
                    bottomOffset
                )
                // Pairs with showBackgroundOverlay below; the isAdded check skips the host call
                // when the dismissal happens after detaching.
                setOnDismissListener {
                    if (!isAdded) return@setOnDismissListener
                    host?.hideBackgroundOverlay()
                }
            }
            // The overlay is shown after the popup, and the dismiss listener hides it again.
            host?.showBackgroundOverlay()
        }
    }

    /**
     * Same placement and overlay handling as showOptionsPopup, but the content depends on whether
     * the group is active or has been left; it is called from outside the fragment.
     */
    fun showAttachmentPopup() {
        context?.let { ctx ->
            popupWindow?.dismiss()
            popupWindow = PopupWindow(ctx)
            popupWindow?.apply {
                isFocusable = true
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                elevation = 10f
                val popupContent =
                    ChatPopupView2(ctx, host, viewModel.isActiveGroup(), viewModel.isLeftGroup())
                popupContent.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                contentView = popupContent
                setBackgroundDrawable(ctx.getDrawable(R.drawable.download_popup_background))
                val xOffset = -popupContent.measuredWidth + ctx.dpToPx(40f)
                val bottomOffset = ctx.dpToPx(-40f)
                this.showAsDropDown(
                    view?.findViewById<RelativeLayout>(R.id.burgerLayout),
                    xOffset,
                    bottomOffset
                )
                setOnDismissListener {
                    if (!isAdded) return@setOnDismissListener
                    host?.hideBackgroundOverlay()
                }
            }
            host?.showBackgroundOverlay()
        }
    }


    private fun showSuggestionPopup(view: View, sessionUid: String) {
        context?.let { ctx ->
            popupWindow = PopupWindow(ctx)
            popupWindow?.apply {
                isFocusable = true
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT

                elevation = 10f
                val rooms = viewModel.getOtherRooms()
                // With no other rooms the whole method returns, so no popup is shown and no
                // overlay appears.
                if (rooms.isEmpty()) return@showSuggestionPopup
                val popupContent = ChatForwardPopup(ctx, rooms, sessionUid, this@ChatMessagesFragment)
                contentView = popupContent
                setBackgroundDrawable(ctx.getDrawable(R.drawable.download_popup_background))
                // Items below the screen's vertical center get a popup raised by 350 px, and
                // others by 90 px; these are raw pixels, not dp.
                if (DisplayUtils.getLocationY(view) > DisplayUtils.getScreenCenterY(ctx))
                    this.showAsDropDown(view, 0, -350)
                else this.showAsDropDown(
                    view,
                    0,
                    -90
                )
                setOnDismissListener {
                    if (!isAdded) return@setOnDismissListener
                    host?.hideBackgroundOverlay()
                }
            }
            host?.showBackgroundOverlay()
        }
    }

    fun onViewVisible() {
        viewModel.onViewVisible()
    }

    /**
     * Stores the last visible position in the view model and shows the fast-scroll button unless
     * that position is the last index; returns whether the button is shown. Example: with 50
     * items, last visible 47 shows it and returns true, and 49 hides it and returns false; it
     * returns false without a LinearLayoutManager.
     */
    private fun updateFastScrollVisibility(): Boolean {
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        var showFastScroll = false
        layoutManager?.let { lm ->
            val visiblePosition = lm.findLastVisibleItemPosition()
            viewModel.setScrollPosition(visiblePosition)
            showFastScroll =
                viewModel.getScrollPositionValue() != lm.itemCount - 1
            view!!.findViewById<RelativeLayout>(R.id.fastScrollLayout).visibility =
                if (showFastScroll) View.VISIBLE else View.GONE
        }
        return showFastScroll
    }

    fun setOverlayAlpha(slideOffset: Float) {
        // Inverts the sheet offset: 0 gives alpha 1, 1 gives 0, and 0.25 gives 0.75.
        view!!.findViewById<View>(R.id.overlayView).alpha = 1 - slideOffset
    }


    fun scrollToLast() {
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        layoutManager?.let {
            // Index of the newest message, since items are ordered with the latest at the end.
            val last = it.itemCount - 1
            view!!.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(last)
        }
    }

    private fun updateScrollability() {
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        layoutManager?.let {
            // stackFromEnd stays on only while the content overflows in either direction; when
            // every message fits, the items sit from the top.
            it.setStackFromEnd(
                recyclerView.canScrollVertically(-1) || recyclerView.canScrollVertically(
                    1
                )
            )
        }
    }

    fun notifyHostLoaded() {
        host?.onHeaderRestore()
    }

    fun updateBottomState() {
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        layoutManager?.let {
            // Uses the position last stored by updateFastScrollVisibility, so it reflects the most
            // recent scroll or layout pass rather than a fresh query.
            host?.onLastItemVisible(viewModel.getScrollPositionValue() == it.itemCount - 1)
        }
    }

    fun resetChip() {
        // An event with null fields and false clears the chip's writing indicator.
        view!!.findViewById<RoomChipView>(R.id.headerChipView).setWritingMessage(
            WritingMessageDataEvent(null, null, false)
        )
    }

    fun showChip(chipDataObject: RoomChipDataObject) {
        view!!.findViewById<RoomChipView>(R.id.headerChipView).setChipData(chipDataObject)
    }

    /**
     * bottom is a pixel inset; the list gets that plus 60dp of padding and the fast-scroll button
     * gets that plus 5dp, and without a context only the inset is added.
     */
    fun updateBottomInset(bottom: Int) {
        view!!.findViewById<RecyclerView>(R.id.recyclerView).setPaddingPx(
            b = bottom + (context?.dpToPx(60f) ?: 0)
        )
        view!!.findViewById<RelativeLayout>(R.id.fastScrollLayout).setPaddingPx(
            b = (context?.dpToPx(5f) ?: 0) + bottom
        )
    }

    fun dismissPopupMenu() {
        popupWindow?.dismiss()
    }

    fun resetChat() {
        viewModel.clearSelectedMessage()
    }

    fun setWritingMessage(writingMessage: WritingMessageDataEvent) {
        view!!.findViewById<RoomChipView>(R.id.headerChipView).setWritingMessage(writingMessage)
    }

    private fun notifySession(sessionUid: String) {
        host?.onShowSessionDetails(sessionUid)
    }

    /**
     * Does the same as dismissPopupMenu.
     */
    fun dismissPopup() {
        popupWindow?.dismiss()
    }

    private fun shareViaWhatsApp(
        link: String,
        roomName: String?
    ) {
        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        val activity = activity as BaseActivity
        // The explicit package restricts the send intent to that one app.
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            setPackage("com.whatsapp")
        }

        // When the app is installed, the text is the invite template, using the variant with the
        // room name when that name is not blank.
        if (sendIntent.resolveActivity(activity.packageManager) != null) {
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                if (roomName.isNullOrBlank())
                    getString(R.string.onboarding_invite_message_room, link)
                else
                    getString(R.string.onboarding_invite_message_room_withname, roomName, link)
            )
            startActivity(sendIntent)
        } else {
            // Clearing the package lets the chooser offer every app that accepts text/plain, and
            // those apps get only the bare link.
            sendIntent.setPackage(null)
            sendIntent.putExtra(Intent.EXTRA_TEXT, link)
            startActivity(Intent.createChooser(sendIntent, "Share"))
        }
    }


}
