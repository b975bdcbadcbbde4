/*
 * Runs the chat bottom sheet for one room: it adds input, messages, header and overlay child
 * fragments for the room id passed in its arguments, drives a ChatBottomSheetBehavior on
 * bottomSheetLayout, and relays events between the children, the host activity's room selector and
 * ChatBottomSheetViewModel. Most requests start in the view model as LiveData that setupObservers
 * turns into child-fragment calls, dialogs or share intents, while callbacks from the children and
 * popups go back to the view model. Sheet state moves both ways: view model states reach the
 * behavior through setBottomSheetState, and the behavior's callback reports changes back to this
 * view model and to the activity-wide RoomSelectorSharedViewModel. Order matters: onCreate builds
 * the view model, and onViewCreated must look up the behavior before it registers listeners on it.
 * EventBus delivery is active only between onStart and onStop.
 */
package com.renridex.pop.bottomSheet.view.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.renridex.pop.R
import com.renridex.pop.addContact.activity.AddContactActivity
import com.renridex.pop.capture.model.ChatInputViewModel
import com.renridex.pop.capture.model.ChatRoomViewModel
import com.renridex.pop.chat.messages.ChatHeaderFragment
import com.renridex.pop.chat.messages.ChatInputFragment
import com.renridex.pop.chat.messages.ChatMessagesFragment
import com.renridex.pop.home.contract.ChatHeaderHost
import com.renridex.pop.home.contract.ChatView
import com.renridex.pop.home.contract.HomeView
import com.renridex.pop.createWebchat.view.activity.CreateWebchatActivity
import com.renridex.pop.medialibrary.view.activity.MediaLibraryActivity
import com.renridex.pop.onboarding.view.activity.OnboardingProfileActivity
import com.renridex.pop.onboarding.view.activity.OnboardingRoomActivity
import com.renridex.pop.chat.callback.ChatCallback
import com.renridex.pop.chat.overlay2.ChatOverlayFragment
import com.renridex.pop.preview.view.activity.PreviewActivity
import com.renridex.pop.roomselector.listener.RoomSelectorListener
import com.renridex.pop.roomselector.views.RoomSelectorPopup
import com.renridex.pop.session.view.custom.SessionPopupView
import com.renridex.pop.chatselection.ChatSelectionHeaderFragment
import com.renridex.pop.session.listener.SessionActionListener
import com.renridex.pop.roomselector.view.RoomSelectorView
import com.renridex.pop.sheet.viewmodel.ChatBottomSheetViewModel
import com.renridex.pop.sheet.viewmodel.ChatBottomSheetViewModelFactory
import com.renridex.pop.sheet.viewmodel.RoomSelectorSharedViewModel
import com.renridex.pop.utils.KeyboardUtils
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.utils.setMargins
import com.renridex.pop.utils.setMarginsPx
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.view.base.BaseFragment
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPNotificationManager
import com.google.android.material.bottomsheet.BottomSheetBehavior

import androidx.core.view.isVisible

import java.io.File

import kotlinx.android.synthetic.main.fragment_bottom_sheet.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk21.coroutines.onClick
import org.jetbrains.anko.sdk21.coroutines.onLayoutChange
import org.jetbrains.anko.sdk21.coroutines.onTouch

/**
 * Implements several listener contracts so that child fragments, the session popup and the room
 * selector popup can all call back into this one fragment. Instances are meant to come from
 * newInstance, which supplies the room id that onCreate needs.
 */
class ChatBottomSheetFragment : BaseFragment(), HomeView, ChatView, ChatHeaderHost,
    SessionActionListener, SessionPopupView.Listener, RoomSelectorListener, ChatCallback {

    /**
     * Assigned in onCreate only when the arguments hold a room id. Creating the fragment without
     * newInstance therefore leaves it unset, and the first lifecycle method that reads it throws.
     */
    lateinit var viewModel: ChatBottomSheetViewModel

    /**
     * Obtained from the activity's ViewModelProvider, so every fragment of the same activity
     * shares it and can read the sheet state written in onBottomSheetStateChanged.
     */
    lateinit var sharedViewModel: RoomSelectorSharedViewModel

    /**
     * Stays null until updateBottomSheetLayout finds a behavior on bottomSheetLayout's
     * CoordinatorLayout params. Every use is null-safe, so calls made before that lookup do
     * nothing.
     */
    private var behavior: ChatBottomSheetBehavior<FrameLayout>? = null
    /**
     * The host activity when it implements RoomSelectorView, otherwise null. In that case every
     * call forwarded to the room selector is skipped.
     */
    private var roomSelectorView: RoomSelectorView? = null
    /**
     * Holds whichever popup was opened last, either the room selector or the session menu.
     * dismissPopup, onRoomSelected and the create callbacks act on this single reference.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Moves the layout as the page's toolbar collapses. The offset range is the peek height minus
     * the input container's bottom margin, which after the input layout listener sets peek = 24dp
     * + height + margin becomes 24dp + input height. Example: peek 200 and margin 40 give
     * collapseY 160. With percent 0.25 the offset is 40, the main layout's bottom margin becomes
     * -40 and the room selector gets 120. With a non-empty draft the main layout is left alone and
     * the room selector gets the full 160.
     */
    private fun updateSlideOffsetInputs(percent: Float) {
        // Fragment visibility is used here, not a view extension. A hidden fragment uses peek 0,
        // and a visible one without a behavior stops before anything is changed.
        val peekHeight = if (isVisible) behavior?.peekHeight ?: return else 0

        val composeMessageBottomContainerHeight =
            (inputFragmentContainerLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val collapseY = peekHeight - composeMessageBottomContainerHeight

        // Comparing with false treats a missing input fragment or input view model as an empty
        // draft.
        if (getChatBottomSheetInput()?.viewModel?.isEmptyDraft != false) {
            val offset = collapseY * percent
            val rootViewBaseBottomMargin = collapseY - offset

            val bottomMargin =
                (bottomSheetMainLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

            // Skips the relayout when the margin already matches. toInt truncates, so 40.7 and
            // 40.2 both count as 40. The requestLayout triggers the main layout's layout-change
            // listener in setupListeners, which moves the input by the same amount.
            if (bottomMargin != -offset.toInt()) {
                bottomSheetMainLayout.setMarginsPx(bottom = -offset)
                bottomSheetMainLayout.requestLayout()
            }

            roomSelectorView?.updateBottomOffset(rootViewBaseBottomMargin.toInt())
        } else roomSelectorView?.updateBottomOffset(collapseY)
    }

    /**
     * slideOffset runs from 0 when collapsed to 1 when expanded. The same number goes to the
     * input, the messages overlay alpha and the room selector alpha. The collapsed and expanded
     * handlers call this with exactly 0 and 1 so that the final values are exact.
     */
    private fun updateSlideOffset(slideOffset: Float) {
        getChatBottomSheetInput()?.onSlideOffset(slideOffset)
        getMessagesFragment()?.setOverlayAlpha(slideOffset)
        roomSelectorView?.setAlpha(slideOffset)
    }

    /**
     * Both view models are updated before any handler runs, so code that reads them inside the
     * handlers already sees the new state. Only the dragging, expanded and collapsed states have
     * handlers; other states, such as settling, are only recorded.
     */
    private fun onBottomSheetStateChanged(newState: Int) {
        viewModel.setBottomSheetState(newState)
        sharedViewModel.bottomSheetState.value = newState
        when (newState) {
            BottomSheetBehavior.STATE_DRAGGING -> {
                roomSelectorView?.onSheetDragging()
                onSheetDragging()
            }
            BottomSheetBehavior.STATE_EXPANDED -> onSheetExpanded()
            BottomSheetBehavior.STATE_COLLAPSED -> onSheetCollapsed()
        }
    }

    /**
     * Runs when the sheet settles closed: it hides the input, resets every alpha to 0 and closes
     * any open popup in the messages list.
     */
    private fun onSheetCollapsed() {
        checkUnreadCount()

        getChatBottomSheetInput()?.setInputState(ChatInputViewModel.Visibility.HIDDEN)
        roomSelectorView?.onSheetCollapsed()
        updateSlideOffset(0f)
        getMessagesFragment()?.dismissPopup()
    }

    /**
     * Dragging and expanding both record the window's current soft input mode and let the messages
     * list recompute its bottom state. Only the call to the room selector differs.
     */
    private fun onSheetDragging() {
        updateWindowSoftInputMode()
        getMessagesFragment()?.updateBottomState()
        roomSelectorView?.onSheetOpening()
    }

    private fun onSheetExpanded() {
        updateWindowSoftInputMode()
        getMessagesFragment()?.updateBottomState()
        roomSelectorView?.onSheetExpanded()
        updateSlideOffset(1f)
    }

    // The unread count is read here but its value is not used.
    private fun checkUnreadCount() {
        viewModel.getUnreadCount()?.toInt()
    }

    /**
     * Passes null when the fragment has no activity or window.
     */
    private fun updateWindowSoftInputMode() {
        viewModel.setSoftInputMode(activity?.window?.attributes?.softInputMode)
    }

    override fun showBackgroundOverlay() {
        backgroundOverlayView.visibility = View.VISIBLE
    }

    /**
     * This also runs from popup dismiss listeners, which can fire after the fragment is no longer
     * added; the guard skips the view access in that case.
     */
    override fun hideBackgroundOverlay() {
        if (!isAdded) return
        backgroundOverlayView.visibility = View.GONE
    }

    /**
     * The three input queries below return false when no input fragment is attached. onBackPressed
     * then moves on to its next case.
     */
    private fun isInputFocused(): Boolean {
        return getChatBottomSheetInput()?.isMessageFocused() ?: false
    }

    private fun isInputEditing(): Boolean {
        return getChatBottomSheetInput()?.isMessageEditFocused() ?: false
    }

    private fun isInputEmojiOpen(): Boolean {
        return getChatBottomSheetInput()?.isEmojiKeyboardOpen() ?: false
    }

    private fun hideInputKeyboard() {
        getChatBottomSheetInput()?.setInputState(ChatInputViewModel.Visibility.HIDDEN)
    }

    private fun isOverlayOpened(): Boolean {
        // True only while a ChatSelectionHeaderFragment child exists, which onShowSessionDetails places
        // in the header container.
        return childFragmentManager.fragments.filterIsInstance<ChatSelectionHeaderFragment>().firstOrNull() != null
    }

    /**
     * Acts only on a popup that is still showing. A reference to an already dismissed popup is
     * left as it is.
     */
    private fun dismissPopup() {
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
    }

    /**
     * Both methods change the visibility of the whole fragment view, and only while chat is
     * available. Otherwise the view keeps the state that updateBottomSheetLayout or
     * updateRoomFragments gave it.
     */
    fun hideAlertSoftInput() {
        if (viewModel.isChatAvailable()) view?.let { it.isVisible = false }
    }

    fun showAlertSoftInput() {
        if (viewModel.isChatAvailable()) view?.let { it.isVisible = true }
    }

    /**
     * Each of these four lookups scans the current child fragments and returns the first of that
     * type, or null. A fragment is found as soon as it is added, whatever container holds it.
     */
    private fun getChatBottomSheetOverlay(): ChatOverlayFragment? {
        return childFragmentManager.fragments.filterIsInstance<ChatOverlayFragment>().firstOrNull()
    }

    private fun getMessagesFragment(): ChatMessagesFragment? {
        return childFragmentManager.fragments.filterIsInstance<ChatMessagesFragment>().firstOrNull()
    }

    private fun getHeaderFragment(): ChatHeaderFragment? {
        return childFragmentManager.fragments.filterIsInstance<ChatHeaderFragment>().firstOrNull()
    }

    private fun getChatBottomSheetInput(): ChatInputFragment? {
        return childFragmentManager.fragments.filterIsInstance<ChatInputFragment>().firstOrNull()
    }

    /**
     * Has the same effect as hideInputKeyboard. onBackPressed uses it for its first case.
     */
    private fun clearInputStateFromContainer() {
        getChatBottomSheetInput()?.setInputState(ChatInputViewModel.Visibility.HIDDEN)
    }

    /**
     * Resets the messages list. onBackPressed uses this to leave the selection state shown by
     * onShowSessionDetails, and the delayed session open in onActivityResult uses it as well.
     */
    fun dismissMessagesOverlay() {
        getMessagesFragment()?.resetChat()
    }

    private fun notifyInputFragmentsOfChange(hideMessageInput: Boolean, fromUser: Boolean, fromChatBot: Boolean) {
        getChatBottomSheetInput()?.setMessageInputHidden(hideMessageInput, fromUser, fromChatBot)
    }

    /**
     * A requested transition may be refused or still be settling. The state handler runs here only
     * when the value read back already matches; otherwise it is left to the callback added in
     * setupListeners. With no behavior, nothing happens, and a sheet already in the state is no
     * transition, so nothing runs again.
     */
    private fun setBottomSheetState(state: Int) {
        if (behavior?.state == state) return
        behavior?.state = state
        if (behavior?.state == state) onBottomSheetStateChanged(state)
    }

    /**
     * Hands the session uid to the host room selector's setRoomName. Nothing happens when there is
     * no host selector.
     */
    private fun forwardSessionToRoomSelector(sessionUid: String) {
        roomSelectorView?.setRoomName(sessionUid)
    }

    private fun openUrl(url: String) {
        roomSelectorView?.openUrl(url)
    }

    private fun notifyBottomSheetLayoutChanged() {
        roomSelectorView?.onBottomSheetLayoutChanged()
    }

    /**
     * The direction comes from the view model's isCollapsed, not from the behavior's current
     * state.
     */
    fun toggleBottomSheet() {
        if (viewModel.isCollapsed()) viewModel.expand(false) else viewModel.collapse(true)
    }

    companion object {

        /**
         * This key is written by newInstance and rewritten by selectRoom. Because the arguments
         * bundle is kept across recreation, onCreate then rebuilds the fragment for the room that
         * was selected last.
         */
        private var extraRoomIdKey = "extraRoomIdKey"

        @JvmStatic
        fun newInstance(roomUid: String): ChatBottomSheetFragment {
            val bottomSheet = ChatBottomSheetFragment()
            val bundle = Bundle()
            bundle.putString(extraRoomIdKey, roomUid)
            bottomSheet.arguments = bundle
            return bottomSheet
        }

    }

    /**
     * Cases are tried in order and the first match wins; true means the press was consumed.
     * Example: with the message field focused and the sheet expanded, the first press only hides
     * the input, and a second press hides the keyboard and collapses the sheet. The last case
     * consumes the press only while the edit field has focus.
     */
    override fun onBackPressed(): Boolean = when {
        isInputFocused() -> {
            clearInputStateFromContainer()
            true
        }
        isOverlayOpened() -> {
            dismissMessagesOverlay()
            true
        }
        isInputEmojiOpen() -> {
            viewModel.closeEmojiPanel()
            true
        }
        isFullScreen() -> {
            activity?.let { KeyboardUtils.hideKeyboard(it) }
            viewModel.collapse()
            true
        }
        else -> {
            isInputEditing()
        }
    }

    /**
     * True only in STATE_EXPANDED. isSheetCollapsed is its negation, so dragging, settling and a
     * missing behavior all count as collapsed.
     */
    fun isFullScreen(): Boolean {
        return behavior?.state == BottomSheetBehavior.STATE_EXPANDED
    }

    fun isSheetCollapsed() = !isFullScreen()

    /**
     * Closes the session menu before the view model saves the session.
     */
    override fun onSessionAction(sessionUid: String) {
        dismissPopup()
        viewModel.saveSession(sessionUid)
    }

    /**
     * The context and host activity are captured before launching, so the coroutines do not read
     * fragment state later. The bitmap loads on the Default dispatcher through a blocking get;
     * saving and sharing run on Main. An IllegalStateException while saving, or a null file, ends
     * the share silently. The file name is shared with shareImageFromUrl, so each share overwrites
     * the last file.
     */
    private fun sendImageToShare(imageUid: String, domain: String) {
        val context = context ?: return
        val baseActivity = (activity as? BaseActivity) ?: return

        GlobalScope.launch(Dispatchers.Default) {
            val bitmap = ImageLoader.load(imageUid).get()

            GlobalScope.launch(Dispatchers.Main) {
                val image: File?
                try {
                    image = KeyboardUtils.saveBitmapToFile(context, bitmap, "tempPlayerWindowForSharing.jpg")
                } catch (e: IllegalStateException) {
                    return@launch
                }

                image?.apply {
                    // The authority string must match a FileProvider declared for the app. The
                    // read grant flag lets the receiving app open the content URI.
                    val contentUri = FileProvider.getUriForFile(context, "com.renridex.pop.fileprovider", this)

                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        putExtra(Intent.EXTRA_STREAM, contentUri)
                        putExtra(Intent.EXTRA_TEXT, domain)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        type = "image/*"
                    }
                    baseActivity.startActivity(shareIntent)
                }
            }
        }
    }

    /**
     * Sends plain text through a chooser whose title comes from a string resource.
     * FLAG_ACTIVITY_NEW_TASK is set on the inner intent.
     */
    private fun shareTextToDevice(message: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(Intent.EXTRA_TEXT, message)
        intent.type = "text/plain"
        startActivity(
            Intent.createChooser(
                intent,
                getString(R.string.download_share_message)
            )
        )
    }

    /**
     * Opens the contact screen for the room, with a slide-in transition. Nothing happens without
     * an activity.
     */
    private fun openAddContact(roomUid: String) {
        val activity = activity ?: return
        val addContactIntent = Intent(activity, AddContactActivity::class.java)
        addContactIntent.putExtra("EXTRA_ROOM_UID", roomUid)
        startActivity(addContactIntent)
        activity.overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    /**
     * Follows the same load, save and share path as sendImageToShare, but needs only a context,
     * adds no text and starts the send intent directly, without a chooser. FLAG_ACTIVITY_NEW_TASK
     * is added because the start goes through the context.
     */
    private fun shareImageFromUrl(imageUrl: String) {
        val context = context ?: return

        GlobalScope.launch(Dispatchers.Default) {
            val bitmap = ImageLoader.load(imageUrl).get()

            GlobalScope.launch(Dispatchers.Main) {
                val image: File?
                try {
                    image = KeyboardUtils.saveBitmapToFile(context, bitmap, "tempPlayerWindowForSharing.jpg")
                } catch (e: IllegalStateException) {
                    return@launch
                }

                image?.apply {
                    val contentUri = FileProvider.getUriForFile(
                        context, "com.renridex.pop.fileprovider",
                        this
                    )

                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        putExtra(Intent.EXTRA_STREAM, contentUri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        type = "image/*"
                    }
                    context.startActivity(shareIntent)
                }
            }
        }
    }

    /**
     * Works like shareTextToDevice, but uses a different chooser title resource.
     */
    private fun shareUrl(url: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(Intent.EXTRA_TEXT, url)
        intent.type = "text/plain"
        startActivity(
            Intent.createChooser(
                intent,
                getString(R.string.download_share_text)
            )
        )
    }

    /**
     * Shown 120 dp from the edge. Nothing is shown when the host is not a BaseActivity.
     */
    private fun showCopiedToast(message: String) {
        val baseActivity = (activity as? BaseActivity) ?: return
        baseActivity.showCustomToast(
            message,
            baseActivity.dpToPx(120f),
            Toast.LENGTH_LONG
        )
    }

    /**
     * Both the context and a BaseActivity host are checked before copying, so with any other host
     * nothing reaches the clipboard and no snackbar appears.
     */
    private fun copyTextToClipboard(text: String) {
        val context = this.context ?: return
        val baseActivity = (activity as? BaseActivity) ?: return
        KeyboardUtils.copyToClipboard(context, text)
        val message = getString(R.string.selection_clipboard)
        baseActivity.showSnackbar(
            message,
            baseActivity.dpToPx(120f)
        )
    }

    /**
     * The cast requires the host to be a BaseActivity and throws otherwise. When the fixed package
     * resolves, the full invite text is sent to it directly, using the room-name variant only for
     * a non-blank name. Otherwise the package is cleared and only the link goes through a chooser.
     */
    private fun shareRoomInvite(link: String, roomName: String?) {
        val activity = activity as BaseActivity
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.setPackage("com.whatsapp")
        if (intent.resolveActivity(activity.packageManager) != null) {
            if (roomName.isNullOrBlank()) {
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.onboarding_invite_message_room, link))
            } else {
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.onboarding_invite_message_room_withname, roomName, link)
                )
            }
            startActivity(intent)
        } else {
            intent.setPackage(null)
            intent.putExtra(Intent.EXTRA_TEXT, link)
            startActivity(Intent.createChooser(intent, "Share"))
        }
    }

    /**
     * Uses the same pattern as shareRoomInvite, but forceShare skips the direct route even when
     * the package resolves. The direct route adds a "jid" extra built from the formatted phone
     * number plus a fixed suffix, and sends the full invite text. The fallback clears the package
     * and sends only the link through a chooser. The cast throws unless the host is a
     * BaseActivity.
     */
    private fun shareContactInvite(link: String, phoneNumber: String, forceShare: Boolean) {
        val activity = activity as BaseActivity
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.setPackage("com.whatsapp")
        if (intent.resolveActivity(activity.packageManager) != null && !forceShare) {
            intent.putExtra("jid", KeyboardUtils.formatPhoneNumber(phoneNumber) + "@s.whatsapp.net")
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_message, link))
            startActivity(intent)
        } else {
            intent.setPackage(null)
            intent.putExtra(Intent.EXTRA_TEXT, link)
            startActivity(Intent.createChooser(intent, "Share"))
        }
    }

    /**
     * The argument is rewritten first, so a recreated fragment restores this room. The view model,
     * input and overlay are switched to it. Only while chat is available are the messages and
     * header fragments replaced with new instances, and the messages inset set to the input's
     * current height. Loading messages and resetting the input and chip happen in every case.
     */
    private fun selectRoom(roomUid: String) {
        arguments?.putString(extraRoomIdKey, roomUid)
        viewModel.setRoomUid(roomUid)

        getChatBottomSheetInput()?.setRoomId(roomUid)
        getChatBottomSheetOverlay()?.selectRoom(roomUid)

        if (viewModel.isChatAvailable()) {
            replaceFragment(
                ChatMessagesFragment.newInstance(viewModel.getRoomUid()),
                R.id.messagesFragmentContainerLayout
            )

            replaceFragment(
                ChatHeaderFragment.newInstance(viewModel.getRoomUid()),
                R.id.headerFragmentContainerLayout
            )

            getMessagesFragment()?.updateBottomInset(inputFragmentContainerLayout.height)
        }

        viewModel.loadMessages()
        getChatBottomSheetInput()?.resetViewModel()
        getMessagesFragment()?.resetChip()
    }

    /**
     * Cancel does nothing. Confirm shows a loading screen; once the view model reports the
     * deletion done, it hides the loading, switches to the default room and collapses the sheet.
     */
    private fun showDeleteChatConfirmation(roomName: String) {
        val activity = (activity as? BaseActivity) ?: return
        val message = getString(R.string.delete_chat_confirmation, roomName)
        activity.showAlert(
            message,
            getString(R.string.ok),
            {
                activity.showLoading(R.color.main_purple)
                viewModel.deleteChat {
                    activity.hideLoading()
                    openDefaultRoom()
                    onCloseSheet()
                }
            },
            getString(R.string.cancel),
            {}
        )
    }

    /**
     * Confirm only shows and later hides the loading screen around quitRoom. Any change of room is
     * left to the view model's outputs.
     */
    private fun showQuitRoomConfirmation(roomName: String) {
        val activity = (activity as? BaseActivity) ?: return
        val message = getString(R.string.quit_room_confirmation, roomName)
        activity.showAlert(
            message,
            getString(R.string.ok),
            {
                activity.showLoading(R.color.main_purple)
                viewModel.quitRoom {
                    activity.hideLoading()
                }
            },
            getString(R.string.cancel),
            {}
        )
    }

    /**
     * Requires a BaseActivity host; the cast throws otherwise.
     */
    fun showDeleteGroupRoomConfirmation(roomName: String) {
        val activity = activity as BaseActivity
        val message = getString(R.string.delete_group_room_confirmation, roomName)
        activity.showAlert(
            message,
            getString(R.string.ok),
            {
                activity.showLoading(R.color.broken_white)
                viewModel.deleteGroupRoom {
                    activity.hideLoading()
                }
            },
            getString(R.string.cancel),
            {}
        )
    }

    /**
     * Passing null as the cancel action means cancel just closes the dialog.
     */
    private fun showRetrySendingDialog(sessionUid: String) {
        val activity = (activity as? BaseActivity) ?: return
        val message = getString(R.string.retry_sending_session)
        activity.showAlert(
            message,
            getString(R.string.retry_sending),
            { viewModel.retrySending(sessionUid) },
            getString(R.string.cancel),
            null
        )
    }

    /**
     * Closes the messages popup menu and asks to confirm deleting the group room, using the
     * current room name.
     */
    override fun onRefresh() {
        getMessagesFragment()?.dismissPopupMenu()
        showDeleteGroupRoomConfirmation(viewModel.getRoomName())
    }

    /**
     * These menu callbacks close the messages popup menu before opening their confirmation dialog,
     * so the two never overlap.
     */
    override fun onDeleteChatClick() {
        getMessagesFragment()?.dismissPopupMenu()
        showDeleteChatConfirmation(viewModel.getRoomName())
    }

    override fun onQuitRoomClick() {
        getMessagesFragment()?.dismissPopupMenu()
        showQuitRoomConfirmation(viewModel.getRoomName())
    }

    override fun onRoomOpened(sessionUid: String) {
        getMessagesFragment()?.dismissPopup()
        forwardSessionToRoomSelector(sessionUid)
    }

    /**
     * Requires a BaseActivity host, or nothing happens. Scrolling and the send sound always
     * follow. The toast text depends on canSendMessage: "sent" with the room name, or "will be
     * sent". The toast is shown only when shouldShowToast allows it.
     */
    override fun onMessageSent(roomName: String) {
        val activity = activity as? BaseActivity ?: return

        getMessagesFragment()?.scrollToLast()

        KeyboardUtils.playSound(activity, R.raw.send)

        val msg = when {
            viewModel.canSendMessage() -> resources.getString(R.string.toast_message_sent, roomName)
            else -> resources.getString(R.string.toast_message_will_be_sent)
        }

        if (viewModel.shouldShowToast()) {
            activity.showCustomToast(
                msg,
                activity.dpToPx(120f),
                Toast.LENGTH_SHORT
            )
        }
    }

    override fun onSessionViewed(sessionUid: String) {
        viewModel.markSessionViewed(sessionUid)
    }

    override fun onEmptyStateChanged(isEmpty: Boolean) {
        roomSelectorView?.onEmptyStateChanged(isEmpty)
    }

    /**
     * The request codes match the calls that start these screens: 5002 from openCreateWebchat, and
     * 5003 from onMediaLibrary and onPreviewSession. Any result other than RESULT_OK is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 5002 && resultCode == Activity.RESULT_OK) {
            data?.apply {

                // One 5002 result may carry both extras, and each is handled. Unlike the 5003
                // extras, blank strings are not filtered out here.
                if (hasExtra("EXTRA_SELECTED_ROOM_UID")) {
                    val selectedStringGuid = getStringExtra("EXTRA_SELECTED_ROOM_UID")
                    selectedStringGuid?.apply {
                        selectRoom(this)
                    }
                }

                if (hasExtra("EXTRA_INVITE_LOCAL_CONTACT_UID")) {
                    val selectedLocalContactUid = getStringExtra("EXTRA_INVITE_LOCAL_CONTACT_UID")
                    selectedLocalContactUid?.apply {
                        viewModel.inviteLocalContact(this)
                    }
                }
            }
        }

        if (requestCode == 5003 && resultCode == Activity.RESULT_OK) {
            data?.apply {
                if (hasExtra("EXTRA_OPEN_SESSION_UID")) {
                    val sessionUid = getStringExtra("EXTRA_OPEN_SESSION_UID")
                    if (sessionUid != null && sessionUid.isNotBlank()) {
                        // A no-argument Handler binds to the current thread's looper, which is the
                        // main thread here. After 500 ms the messages list is reset and then the
                        // session is forwarded.
                        val handler = Handler()
                        handler.postDelayed({
                            dismissMessagesOverlay()
                            forwardSessionToRoomSelector(sessionUid)
                        }, 500)
                    }
                }

                if (hasExtra("EXTRA_OPEN_ROOM_UID")) {
                    val selectedRoomUid = getStringExtra("EXTRA_OPEN_ROOM_UID")
                    if (selectedRoomUid != null && selectedRoomUid.isNotBlank()) {
                        selectRoom(selectedRoomUid)
                    }
                }
            }
        }
    }

    /**
     * Nothing is set up without an activity or a room id argument. The factory's room id matters
     * only when the view model is first created; later creations on the same owner return the
     * existing instance. restoreState receives null on a first start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity ?: return
        arguments?.getString(extraRoomIdKey)?.let {
            viewModel = ViewModelProvider(
                this,
                ChatBottomSheetViewModelFactory(it, activity.application)
            ).get(ChatBottomSheetViewModel::class.java)

            viewModel.restoreState(savedInstanceState)

            roomSelectorView = activity as? RoomSelectorView
            sharedViewModel = ViewModelProvider(activity).get(RoomSelectorSharedViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet, container, false)
    }

    /**
     * Pairs with restoreState in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.saveState(outState)
    }

    /**
     * Registered only while started and unregistered in onStop. Events posted while the fragment
     * is stopped do not reach onWriteMessageEvent, and the pairing keeps the fragment from being
     * registered twice.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWriteMessageEvent(event: POPNotificationManager.WriteMessageEvent) {
        viewModel.onWriteMessage(event.userUid, event.roomUid)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewsAndObservers(savedInstanceState)
        viewModel.loadMessages()
    }

    /**
     * setupFragments ends with updateBottomSheetLayout, which finds the behavior. setupListeners
     * needs it to be non-null to add the sheet callback, so this order must be kept.
     */
    private fun setupViewsAndObservers(savedInstanceState: Bundle?) {
        setupFragments(savedInstanceState)
        setupObservers()
        setupListeners()
    }

    /**
     * After recreation the child fragment manager already holds the restored children, so they are
     * reused and added only if absent. The header is always a new instance. Input capture is set
     * to DISABLED only on a fresh start, so a restored capture state is kept. When chat is
     * unavailable, updateBottomSheetLayout still runs and hides the view.
     */
    private fun setupFragments(savedInstanceState: Bundle?) {
        if (viewModel.isChatAvailable()) {
            //Chat fragments
            val attachedInputFragment = getChatBottomSheetInput()
                ?: ChatInputFragment.newInstance(viewModel.getRoomUid())
            addFragmentIfAbsent(attachedInputFragment, R.id.inputFragmentContainerLayout)

            val attachedMessagesFragment = getMessagesFragment()
                ?: ChatMessagesFragment.newInstance(viewModel.getRoomUid())
            addFragmentIfAbsent(attachedMessagesFragment, R.id.messagesFragmentContainerLayout)

            replaceFragment(
                ChatHeaderFragment.newInstance(viewModel.getRoomUid()),
                R.id.headerFragmentContainerLayout
            )

            val attachedOverlayFragment = getChatBottomSheetOverlay()
                ?: ChatOverlayFragment.newInstance(viewModel.getRoomUid())
            addFragmentIfAbsent(attachedOverlayFragment, R.id.chatOverlayFragmentContainer)

            if (savedInstanceState == null) {
                getChatBottomSheetInput()?.setInputChatState(ChatInputViewModel.CaptureState.DISABLED)
            }
        }

        updateBottomSheetLayout()
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so it stops when the view is destroyed. Each
     * one maps a view model output to a child-fragment call, the room selector host, a dialog, a
     * popup or an intent.
     */
    private fun setupObservers() {
        viewModel.getInputState().observe(viewLifecycleOwner, Observer {
            // shouldShow decides between passing the three flags to the input and hiding the
            // input.
            if (it.shouldShow) {
                notifyInputFragmentsOfChange(it.hideMessageInput, it.fromUser, it.fromChatBot)
            } else {
                hideInputKeyboard()
            }
        })
        viewModel.getLayoutUpdate().observe(viewLifecycleOwner, Observer {
            updateBottomSheetLayout()
        })
        // The sheet state coming from the view model reaches the behavior only through
        // setBottomSheetState.
        viewModel.getSheetState().observe(viewLifecycleOwner, Observer { state ->
            setBottomSheetState(state)
        })
        viewModel.getInputVisibility().observe(viewLifecycleOwner, Observer { visibility ->
            getChatBottomSheetInput()?.setInputState(visibility)
        })
        viewModel.getToastMessage().observe(viewLifecycleOwner, Observer { message ->
            showCopiedToast(message)
        })
        viewModel.getOverlayMessage().observe(viewLifecycleOwner, Observer { message ->
            getChatBottomSheetOverlay()?.sendMessage(message)
        })
        viewModel.getRetrySession().observe(viewLifecycleOwner, Observer { sessionUid ->
            showRetrySendingDialog(sessionUid)
        })
        viewModel.getSlidePercent().observe(viewLifecycleOwner, Observer { percent ->
            updateSlideOffsetInputs(percent)
        })
        viewModel.getLayoutChanged().observe(viewLifecycleOwner, Observer {
            notifyBottomSheetLayoutChanged()
        })
        viewModel.getOpenSession().observe(viewLifecycleOwner, Observer {
            forwardSessionToRoomSelector(it)
        })
        viewModel.getOpenUrl().observe(viewLifecycleOwner, Observer { url ->
            openUrl(url)
        })
        viewModel.getRoomInvite().observe(viewLifecycleOwner, Observer {
            shareRoomInvite(it.link, it.roomName)
        })
        viewModel.getContactInvite().observe(viewLifecycleOwner, Observer {
            shareContactInvite(it.link, it.phoneNumber, it.forceShare)
        })
        // The old chat is reset before selectRoom swaps in the new room's fragments.
        viewModel.getRoomChanged().observe(viewLifecycleOwner, Observer { roomUid ->
            getMessagesFragment()?.resetChat()
            selectRoom(roomUid)
        })
        viewModel.getAddContact().observe(viewLifecycleOwner, Observer { roomUid ->
            openAddContact(roomUid)
        })
        viewModel.getCopyText().observe(viewLifecycleOwner, Observer { text ->
            copyTextToClipboard(text)
        })
        viewModel.getSessionPopup().observe(viewLifecycleOwner, Observer {
            showSessionPopup(it.sessionUid, it.hasMessage)
        })
        viewModel.getShareUrl().observe(viewLifecycleOwner, Observer { url ->
            shareUrl(url)
        })
        viewModel.getShareMessage().observe(viewLifecycleOwner, Observer { message ->
            shareTextToDevice(message)
        })
        viewModel.getShareImage().observe(viewLifecycleOwner, Observer { imageUid ->
            shareImageFromUrl(imageUid)
        })
        viewModel.getImageShare().observe(viewLifecycleOwner, Observer {
            sendImageToShare(it.imageUid, it.domain)
        })
        viewModel.getReport().observe(viewLifecycleOwner, Observer {
            sendInappropriateReport(it.authorUid, it.authorPhone, it.roomUid)
        })
        // Chip data and writing state both go to the input and the messages list, so the two
        // always show the same values.
        viewModel.getChipData().observe(viewLifecycleOwner, Observer { chipDataObject ->
            getChatBottomSheetInput()?.showChipData(chipDataObject)
            getMessagesFragment()?.showChip(chipDataObject)
        })
        viewModel.getWritingMessage().observe(viewLifecycleOwner, Observer { writingMessageData ->
            getChatBottomSheetInput()?.setWritingMessage(writingMessageData)
            getMessagesFragment()?.setWritingMessage(writingMessageData)
        })
    }

    private fun setupListeners() {
        // A touch on the main layout hides the whole input when the message field has focus. When
        // only the edit field has focus, it just hides the keyboard.
        bottomSheetMainLayout.onTouch { _, _ ->
            if (getChatBottomSheetInput()?.isMessageFocused() == true) {
                getChatBottomSheetInput()?.setInputState(ChatInputViewModel.Visibility.HIDDEN)
            } else if (getChatBottomSheetInput()?.isMessageEditFocused() == true) {
                activity?.let { KeyboardUtils.hideKeyboard(it) }
            }
        }

        dragView.onClick {
            toggleBottomSheet()
        }

        // Reacts only when the input's top or bottom moved. Example at density 1: height 56 and
        // bottom margin 8 give inputHeight 64, peek 24 + 64 = 88, and an overlay bottom margin of
        // 88 - 20 = 68. The messages list gets 64, without the extra 24. The guards cover calls
        // that arrive after the fragment is detached.
        inputFragmentContainerLayout.onLayoutChange { _, _, top, _, bottom, _, oldTop, _, oldBottom ->
            if (!isAdded) return@onLayoutChange
            val context = context ?: return@onLayoutChange
            if (top != oldTop || bottom != oldBottom) {
                val inputHeight = inputFragmentContainerLayout.height +
                        ((inputFragmentContainerLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                behavior?.setPeekHeight(context.dpToPx(24f) + inputHeight)
                val overlayBottomMargin = behavior?.peekHeight?.minus(context.dpToPx(20f)) ?: 0
                chatOverlayFragmentContainer.setMarginsPx(bottom = overlayBottomMargin.toFloat())
                getMessagesFragment()?.updateBottomInset(inputHeight)
                roomSelectorView?.onBottomSheetLayoutChanged()
            }
        }

        // The input stands at the screen's foot, outside the main layout. While the sheet is
        // collapsed it moves down by as much as the main layout's bottom margin pulls that layout
        // down, so it slides out of the window as the page's toolbar collapses and comes back as it
        // expands; a sheet that is moving or open keeps it in place.
        bottomSheetMainLayout.onLayoutChange { _, _, _, _, _, _, _, _, _ ->
            val margin = (bottomSheetMainLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            // updateSlideOffsetInputs makes the margin negative, so -margin is positive: a margin
            // of -40 gives translationY 40, moving the input down by as much as the main layout
            // moved.
            inputFragmentContainerLayout.translationY =
                if (behavior?.state == BottomSheetBehavior.STATE_COLLAPSED) -margin.toFloat() else 0f
        }

        // While collapsed, a finished touch on an input item is forwarded to the host
        bottomSheetLayout.setOnTouchListener { _, event ->
            if (behavior?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                // With no input fragment the touch falls through unhandled. Otherwise every event
                // is consumed while collapsed, but only ACTION_UP is forwarded, with the input's
                // bottom margin as the position.
                val position = getChatBottomSheetInput()?.getBottomMargin()
                    ?: return@setOnTouchListener false
                if (event.action == MotionEvent.ACTION_UP) {
                    roomSelectorView?.onInputTouched(position)
                }
                true
            } else false
        }

        // This is the only place a callback is added. If updateBottomSheetLayout found no behavior
        // beforehand, drags and settles never reach onBottomSheetStateChanged.
        behavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                updateSlideOffset(slideOffset)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                onBottomSheetStateChanged(newState)
            }
        })
    }

    /**
     * The cast requires bottomSheetLayout to sit directly in a CoordinatorLayout, and the behavior
     * cast requires a ChatBottomSheetBehavior. The behavior is configured again on each call, from
     * setupFragments, the layout-update observer and showRoomWithName, and its current state is
     * copied into the view model. The view's visibility always ends up matching chat availability.
     */
    @Suppress("UNCHECKED_CAST")
    private fun updateBottomSheetLayout() {
        val layoutParams = bottomSheetLayout.layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.behavior?.let {
            behavior = it as ChatBottomSheetBehavior<FrameLayout>
            behavior?.setExpandedOffset(viewModel.getSheetOffset())
            behavior?.setDragView(dragView)
            behavior?.setFitToContents(true)
            behavior?.setHideable(false)
            behavior?.let { sheetBehavior -> viewModel.setBottomSheetState(sheetBehavior.state) }
        }
        view?.let { it.isVisible = viewModel.isChatAvailable() }
    }

    override fun onOverlayShown(sessionUid: String) {
        viewModel.shareSession(sessionUid)
    }

    /**
     * The result comes back as 5003. The messages popup menu is closed even when there is no
     * activity.
     */
    override fun onMediaLibrary() {
        activity?.let { activity ->
            val mediaLibraryIntent = Intent(activity, MediaLibraryActivity::class.java)
            mediaLibraryIntent.putExtra("EXTRA_MEDIA_LIBRARY_ROOM_UUID", viewModel.getRoomUid())
            startActivityForResult(mediaLibraryIntent, 5003)
            activity.overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
        }
        getMessagesFragment()?.dismissPopupMenu()
    }

    /**
     * Guards against calls that arrive after the fragment is detached.
     */
    override fun onRoomClosed() {
        if (!isAdded) return
        getMessagesFragment()?.scrollToLast()
    }

    /**
     * Shows the loading screen until the view model reports the room blocked. The popup menu is
     * closed at once, without waiting for that.
     */
    override fun onDismissRequested() {
        val activity = (activity as? BaseActivity) ?: return
        activity.showLoading(R.color.main_purple)
        viewModel.blockRoom {
            activity.hideLoading()
        }
        getMessagesFragment()?.dismissPopupMenu()
    }

    override fun onRefreshRequested() {
        viewModel.updateInput(true, false, true)
    }

    /**
     * Reverses onShowSessionDetails: the drag handle comes back and the normal header returns,
     * reusing an attached one when there is one.
     */
    override fun onHeaderRestore() {
        behavior?.setDragView(dragView)
        val attachedHeaderFragment = getHeaderFragment()
            ?: ChatHeaderFragment.newInstance(viewModel.getRoomUid())

        replaceFragment(attachedHeaderFragment, R.id.headerFragmentContainerLayout, false)
    }

    /**
     * Clearing the drag view stops the header area from dragging the sheet while the selection
     * header is shown. While that header exists, isOverlayOpened is true and the back button
     * resets the chat.
     */
    override fun onShowSessionDetails(sessionUid: String) {
        behavior?.setDragView(null)
        replaceFragment(
            ChatSelectionHeaderFragment.newInstance(sessionUid, false),
            R.id.headerFragmentContainerLayout,
            false
        )
    }

    override fun onChatOpened(sessionUid: String) {
        viewModel.openChat(sessionUid)
    }

    /**
     * The room switches first, and then the selector popup closes.
     */
    override fun onRoomSelected(roomUid: String, roomName: String) {
        showRoomWithName(roomUid, roomName)
        popupWindow?.dismiss()
    }

    /**
     * The input is hidden first. The sheet expands only when not already expanded, and the input
     * state update follows.
     */
    override fun onCloseRequested() {
        getChatBottomSheetInput()?.setInputState(ChatInputViewModel.Visibility.HIDDEN)
        if (isSheetCollapsed()) {
            viewModel.expand(false)
        }
        viewModel.updateInput(false, true, false)
    }

    /**
     * Requires a BaseActivity host. A direct room opens the contact profile and any other room
     * opens the group room, both for the current room uid.
     */
    override fun onRoomDirectOpened(isRoomDirect: Boolean) {
        val activity = (activity as? BaseActivity) ?: return
        when {
            isRoomDirect -> activity.openRoomContactProfile(viewModel.getRoomUid())
            else -> activity.openGroupRoom(viewModel.getRoomUid())
        }
        getMessagesFragment()?.dismissPopupMenu()
    }

    /**
     * Does nothing for the current room. When the sheet is not expanded and the name is not empty,
     * a change-room notice is posted to the overlay; openDefaultRoom passes "" to suppress it. The
     * final updateBottomSheetLayout refreshes the sheet offset and the view's visibility.
     */
    fun showRoomWithName(roomUid: String, roomName: String) {
        if (!viewModel.isCurrentRoom(roomUid)) {
            if (isFullScreen()) {
                getChatBottomSheetInput()?.setInputState(ChatInputViewModel.Visibility.HIDDEN)
            }

            selectRoom(roomUid)

            if (isSheetCollapsed() && roomName != "") {
                getChatBottomSheetOverlay()?.sendMessage(
                    getString(
                        R.string.webchat_change_room,
                        roomName
                    )
                )
            }

            updateBottomSheetLayout()
        }
    }

    /**
     * With chat available, the fragments are rebuilt as on a fresh start, so the input capture
     * state goes back to DISABLED. Without chat, all four children are removed and the view is
     * hidden.
     */
    fun updateRoomFragments() {
        if (viewModel.isChatAvailable()) {
            setupFragments(null)
            getMessagesFragment()?.updateBottomInset(inputFragmentContainerLayout.height)
            viewModel.loadMessages()
            getChatBottomSheetInput()?.resetViewModel()
            getMessagesFragment()?.resetChip()
        } else {
            getChatBottomSheetInput()?.let { removeFragment(it) }
            getMessagesFragment()?.let { removeFragment(it) }
            getHeaderFragment()?.let { removeFragment(it) }
            getChatBottomSheetOverlay()?.let { removeFragment(it) }
            view?.let { it.isVisible = false }
        }
    }

    override fun onEmptyRoomClick() {
        viewModel.expand(false)
    }

    override fun onChatBotClosed() {
        viewModel.refreshRooms()
    }

    override fun onPovOpened(sessionUid: String) {
        viewModel.openPov(sessionUid)
    }

    fun onCloseLeft() {
        viewModel.closeEmojiPanel()
    }

    override fun onRoomSettingsClick() {
        getMessagesFragment()?.dismissPopupMenu()
        viewModel.requestRoomInfo()
    }

    override fun onRemoveSessionClick(sessionUid: String) {
        viewModel.removeSession(sessionUid)
    }

    fun onSessionRemoved(sessionUid: String) {
        viewModel.removeSession(sessionUid)
    }

    override fun onDownloadSession(sessionUid: String) {
        dismissPopup()
        viewModel.downloadSession(sessionUid)
    }

    override fun onUrlCopied(sessionUid: String) {
        dismissPopup()
        viewModel.copySession(sessionUid)
    }

    override fun onPovSent(sessionUid: String) {
        dismissPopup()
        viewModel.shareSession(sessionUid)
    }

    override fun onMuteClick() {
        getMessagesFragment()?.dismissPopupMenu()
        viewModel.toggleMute()
    }

    override fun onMoreClick() {
        getMessagesFragment()?.dismissPopupMenu()
        getMessagesFragment()?.showAttachmentPopup()
    }

    override fun onReportSession(sessionUid: String) {
        dismissPopup()
        viewModel.reportSession(sessionUid)
    }

    override fun onForwardSession(sessionUid: String, roomUid: String) {
        viewModel.forwardSession(sessionUid, roomUid, true)
    }

    override fun onCopySessionToRoom(sessionUid: String, roomUid: String) {
        viewModel.forwardSession(sessionUid, roomUid, false)
    }

    override fun onCancelSending(sessionUid: String) {
        viewModel.cancelSending(sessionUid)
    }

    override fun onPreviewSession(sessionUid: String) {
        val activity = activity ?: return
        val intent = Intent(activity, PreviewActivity::class.java)
        intent.putExtra("EXTRA_SESSION_UID", sessionUid)
        intent.putExtra("EXTRA_ADD_MARGIN", true)
        startActivityForResult(intent, 5003)
    }

    override fun onSuggestionClick(suggestion: ChatRoomViewModel.ChatBotClickEvent) {
        roomSelectorView?.onSuggestionSelected(suggestion)
    }

    /**
     * Clears only the draft state held by the input's view model. Nothing happens without an input
     * fragment.
     */
    fun onClearInput() {
        getChatBottomSheetInput()?.viewModel?.resetDraftState()
    }

    /**
     * Each time the list reports its last item as visible, one more page is requested.
     */
    override fun onLastItemVisible(isLastVisibleItem: Boolean) {
        if (isLastVisibleItem) viewModel.loadMore()
    }

    /**
     * Losing focus changes nothing. Gaining it records the soft input mode, as dragging and
     * expanding do.
     */
    override fun onInputFocusChanged(hasFocus: Boolean) {
        if (hasFocus) updateWindowSoftInputMode()
    }

    override fun onLinkClick(link: String) {
        viewModel.openLink(link)
    }

    override fun onRoomSelectorClick(view: View, atBottom: Boolean) {
        showRoomSelector(view, atBottom)
    }

    fun onMessagesReset() {
        getMessagesFragment()?.resetChat()
    }

    fun onHeaderClick() {
        roomSelectorView?.onHeaderClick()
    }

    /**
     * The target screen is opened before the selector popup closes.
     */
    override fun onCreateRoomClick() {
        openOnboardingOrRoom()
        popupWindow?.dismiss()
    }

    override fun onCreateWebchatClick() {
        openCreateWebchat()
        popupWindow?.dismiss()
    }

    override fun onOnboardingRequested() {
        openOnboardingOrRoom()
    }

    override fun onCloseSheet() {
        viewModel.collapse(true)
    }

    /**
     * The result returns with request code 5002 to onActivityResult.
     */
    fun openCreateWebchat() {
        val activity = activity ?: return
        startActivityForResult(Intent(activity, CreateWebchatActivity::class.java), 5002)
        activity.overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    fun onStickerSelected(
        url: String,
        positionY: Double,
        positionX: Double,
        htmlData: String?,
        payload: String?,
        image: Bitmap
    ) {
        getChatBottomSheetInput()?.onStickerSelected(url, positionY, positionX, htmlData, payload, image)
    }

    override fun showAnimation(animation: Int, mainAction: () -> Unit, marginLeft: Float, marginTop: Float) {
        roomSelectorView?.showTutorial(animation, mainAction, marginLeft, marginTop)
    }

    /**
     * Negative values are ignored. If the new margin changes the container's top or bottom, its
     * layout listener recomputes the peek height and the insets.
     */
    fun setBottomMargin(margin: Float) {
        if (margin < 0) return
        inputFragmentContainerLayout.setMargins(bottom = margin)
        inputFragmentContainerLayout.requestLayout()
    }

    /**
     * The empty name keeps showRoomWithName from posting a change-room notice.
     */
    fun openDefaultRoom() {
        showRoomWithName(viewModel.getDefaultRoomUid(), "")
    }

    /**
     * True only while the input fragment is added and its view still has a parent.
     */
    fun isInputAttached(): Boolean {
        return getChatBottomSheetInput()?.isAdded == true && getChatBottomSheetInput()?.view?.parent != null
    }

    /**
     * The messages list scrolls only when asked; the expand happens in every case.
     */
    fun toggleSessionInput(shouldOpenKeyboard: Boolean, scrollToBottom: Boolean) {
        viewModel.expand(shouldOpenKeyboard)
        if (scrollToBottom) getMessagesFragment()?.scrollToLast()
    }

    fun enableInputChatState() {
        getChatBottomSheetInput()?.setInputChatState(ChatInputViewModel.CaptureState.ENABLED)
    }

    fun clearInputChatState() {
        getChatBottomSheetInput()?.setInputChatState(ChatInputViewModel.CaptureState.DISABLED)
    }

    fun showSessionInOverlay(sessionUid: String) {
        getChatBottomSheetOverlay()?.selectSession(sessionUid)
    }

    /**
     * The value only goes to the view model; updateSlideOffsetInputs runs from the getSlidePercent
     * observer.
     */
    fun onSlidePercentChanged(percent: Float) {
        viewModel.setSlidePercent(percent)
    }

    /**
     * Each child is told only while it is added.
     */
    fun onKeyboardToggled(isOpen: Boolean) {
        if (getChatBottomSheetInput()?.isAdded == true) {
            getChatBottomSheetInput()?.onKeyboardOpenChanged(isOpen)
        }
        if (getChatBottomSheetOverlay()?.isAdded == true) {
            getChatBottomSheetOverlay()?.setChatOpen(isOpen)
        }
    }

    /**
     * Reports an empty draft when no input fragment or input view model exists.
     */
    fun isEmptyDraft(): Boolean = getChatBottomSheetInput()?.viewModel?.isEmptyDraft ?: true

    /**
     * The intent is built even without an activity, but it is started only when one exists.
     */
    private fun openOnboardingProfile() {
        val onboardingInput = Intent(activity, OnboardingProfileActivity::class.java)
        activity?.apply {
            startActivity(onboardingInput)
            overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
        }
    }

    /**
     * requireContext throws when the fragment is not attached. The analytics event is sent before
     * the screen opens.
     */
    private fun openOnboardingRoom() {
        POPAnalyticsManager.getInstance(requireContext()).sendCreateRoomFromChatBarButton()
        val onboardingRoom = Intent(activity, OnboardingRoomActivity::class.java)
        activity?.apply {
            startActivity(onboardingRoom)
            overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
        }
    }

    /**
     * Builds a mailto URI with the subject string and a body made from three ids, where only the
     * body is percent-encoded with Uri.encode. It is shown through a chooser with an empty title.
     */
    private fun sendInappropriateReport(authorUid: String, authorPhone: String, roomUid: String) {
        val inappropriateRoomIntent = Intent(
            Intent.ACTION_SENDTO,
            Uri.parse(
                "mailto:abuse@mail.example?subject=" + getString(R.string.inappropriate_room_subject) + "&body="
                        + Uri.encode(
                    getString(R.string.inappropriate_room_body, authorUid, authorPhone, roomUid)
                )
            )
        )
        startActivity(Intent.createChooser(inappropriateRoomIntent, ""))
    }

    /**
     * Without rooms, the onboarding or room-creation path opens instead of the selector. At the
     * bottom, the keyboard is hidden and the popup is placed with bottom gravity, offset -35dp and
     * 12dp. Otherwise it drops down from the view, offset 10dp and -40dp. Dismissing it hides the
     * background overlay, which is shown last.
     */
    private fun showRoomSelector(view: View, bottom: Boolean) {
        val context = context ?: return

        if (!viewModel.hasRooms()) {
            openOnboardingOrRoom()
            return
        }

        if (bottom) {
            activity?.let { KeyboardUtils.hideKeyboard(it) }

            popupWindow = RoomSelectorPopup(context).apply {
                createView()
                bindData(viewModel.getRoomItems(this@ChatBottomSheetFragment))
                showAtLocation2(
                    view,
                    Gravity.BOTTOM,
                    view.context.dpToPx(-35f),
                    view.context.dpToPx(12f)
                )
            }

        } else
            popupWindow = RoomSelectorPopup(context).apply {
                createView()
                bindData(viewModel.getRoomItems(this@ChatBottomSheetFragment))
                showDropDown(
                    view,
                    view.context.dpToPx(10f),
                    view.context.dpToPx(-40f)
                )
            }

        popupWindow?.setOnDismissListener { hideBackgroundOverlay() }

        showBackgroundOverlay()
    }

    /**
     * Requires a context and a BaseActivity host. The content is measured unbounded before
     * showing. It opens as a drop-down from the main layout, moved up by 170dp when the session
     * has a message and by 118dp otherwise. Dismissing it hides the background overlay shown right
     * after.
     */
    private fun showSessionPopup(sessionUid: String, hasMessage: Boolean) {
        val context = context ?: return
        val activity = activity as? BaseActivity ?: return

        popupWindow = PopupWindow(context).apply {
            isFocusable = true
            width = RelativeLayout.LayoutParams.MATCH_PARENT
            height = RelativeLayout.LayoutParams.WRAP_CONTENT
            elevation = 10f
            contentView = SessionPopupView(context, sessionUid, this@ChatBottomSheetFragment).apply {
                measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            }
            setBackgroundDrawable(activity.getDrawable(R.drawable.download_popup_background))
            showAsDropDown(
                bottomSheetMainLayout,
                0,
                -activity.dpToPx(if (hasMessage) 170f else 118f)
            )
            setOnDismissListener { hideBackgroundOverlay() }
        }

        showBackgroundOverlay()
    }

    /**
     * A missing profile sends the user to profile onboarding before room creation.
     */
    private fun openOnboardingOrRoom() {
        when {
            viewModel.hasProfile() -> openOnboardingRoom()
            else -> openOnboardingProfile()
        }
    }
}
