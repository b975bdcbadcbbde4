/*
 * Keeps the chat sheet's current room uid and sheet state, and reads rooms and sessions through
 * the room and session managers. Each user action becomes a value on one of the MutableLiveData
 * fields, which the fragment watches through the getters. Actions that go to the server (mute,
 * block, delete, leave, invitations) pass a completion to POPRoomManager and reach the main thread
 * again through onMain. The room property is read again on every access, so after setRoomUid or
 * restoreState every later call works on the new room. The fragment must report the real sheet
 * state through setBottomSheetState, because isCollapsed, loadMore and forwardSession all depend
 * on it.
 */
package com.renridex.pop.sheet.viewmodel

import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.renridex.pop.R
import com.renridex.pop.capture.model.ChatInputViewModel
import com.renridex.pop.roomselector.collection.RoomSelectorItem
import com.renridex.pop.roomselector.item.RoomChipDataObject
import com.renridex.pop.roomselector.listener.RoomSelectorListener
import com.renridex.pop.roomselector.views.RoomSelectorPopupObject
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.helpers.UserRoomColor
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPBranchManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.POPSessionManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.model.realmPersisted.ContactR
import com.renridex.poplib.model.realmPersisted.LocalContactR
import com.renridex.poplib.model.realmPersisted.RoomR
import com.renridex.poplib.model.realmPersisted.SessionR
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * The chat sheet's state: the room it shows, whether it is expanded, and the one-off requests
 * (share, copy, report, invite, open) that the fragment carries out.
 */
class ChatBottomSheetViewModel(private var roomUid: String, application: Application) : AndroidViewModel(application) {

    /**
     * shouldShow is false only from collapse(hideKeyboard = true) and true from updateInput.
     */
    data class InputState(val shouldShow: Boolean, val hideMessageInput: Boolean, val fromUser: Boolean, val fromChatBot: Boolean)
    data class RoomInvite(val link: String, val roomName: String?)
    data class ContactInvite(val link: String, val phoneNumber: String, val forceShare: Boolean)
    /**
     * hasMessage is true when the session's message is not null or blank.
     */
    data class SessionPopup(val sessionUid: String, val hasMessage: Boolean)
    data class ImageShare(val imageUid: String, val domain: String)
    /**
     * roomUid carries the room's server uid when it has one, otherwise the local uid.
     */
    data class Report(val authorUid: String, val authorPhone: String, val roomUid: String)

    private val roomManager = POPRoomManager.getInstance(application)
    /**
     * One Realm instance is used for the whole life of the model, for colour and contact lookups
     * and for every write transaction below.
     */
    private val realm = POPRealmManager.getRealm()
    /**
     * Used by onMain, by the typing timeout and by the invitation polling.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Starts collapsed, so isCollapsed is true until setBottomSheetState reports STATE_EXPANDED.
     */
    private var bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED
    private var softInputMode: Int? = null

    /**
     * Each field is written with value, which LiveData accepts only on the main thread; onMain
     * exists for the manager completions.
     */
    private val inputState = MutableLiveData<InputState>()
    private val layoutUpdate = MutableLiveData<Unit>()
    private val sheetState = MutableLiveData<Int>()
    private val inputVisibility = MutableLiveData<ChatInputViewModel.Visibility>()
    private val toastMessage = MutableLiveData<String>()
    private val overlayMessage = MutableLiveData<String>()
    private val retrySession = MutableLiveData<String>()
    private val slidePercent = MutableLiveData<Float>()
    private val layoutChanged = MutableLiveData<Unit>()
    private val openSession = MutableLiveData<String>()
    private val openUrl = MutableLiveData<String>()
    private val roomInvite = MutableLiveData<RoomInvite>()
    private val contactInvite = MutableLiveData<ContactInvite>()
    private val roomChanged = MutableLiveData<String>()
    private val addContact = MutableLiveData<String>()
    private val copyText = MutableLiveData<String>()
    private val sessionPopup = MutableLiveData<SessionPopup>()
    private val shareUrl = MutableLiveData<String>()
    private val shareMessage = MutableLiveData<String>()
    private val shareImage = MutableLiveData<String>()
    private val imageShare = MutableLiveData<ImageShare>()
    private val report = MutableLiveData<Report>()
    private val chipData = MutableLiveData<RoomChipDataObject>()
    private val writingMessage = MutableLiveData<ChatInputViewModel.WritingMessageDataEvent>()

    /**
     * Every getter except those for slidePercent, chipData and writingMessage passes its field
     * through toSingleEvent; those three return the field itself.
     */
    fun getInputState(): LiveData<InputState> = inputState.toSingleEvent()
    fun getLayoutUpdate(): LiveData<Unit> = layoutUpdate.toSingleEvent()
    fun getSheetState(): LiveData<Int> = sheetState.toSingleEvent()
    fun getInputVisibility(): LiveData<ChatInputViewModel.Visibility> = inputVisibility.toSingleEvent()
    fun getToastMessage(): LiveData<String> = toastMessage.toSingleEvent()
    fun getOverlayMessage(): LiveData<String> = overlayMessage.toSingleEvent()
    fun getRetrySession(): LiveData<String> = retrySession.toSingleEvent()
    fun getSlidePercent(): LiveData<Float> = slidePercent
    fun getLayoutChanged(): LiveData<Unit> = layoutChanged.toSingleEvent()
    fun getOpenSession(): LiveData<String> = openSession.toSingleEvent()
    fun getOpenUrl(): LiveData<String> = openUrl.toSingleEvent()
    fun getRoomInvite(): LiveData<RoomInvite> = roomInvite.toSingleEvent()
    fun getContactInvite(): LiveData<ContactInvite> = contactInvite.toSingleEvent()
    fun getRoomChanged(): LiveData<String> = roomChanged.toSingleEvent()
    fun getAddContact(): LiveData<String> = addContact.toSingleEvent()
    fun getCopyText(): LiveData<String> = copyText.toSingleEvent()
    fun getSessionPopup(): LiveData<SessionPopup> = sessionPopup.toSingleEvent()
    fun getShareUrl(): LiveData<String> = shareUrl.toSingleEvent()
    fun getShareMessage(): LiveData<String> = shareMessage.toSingleEvent()
    fun getShareImage(): LiveData<String> = shareImage.toSingleEvent()
    fun getImageShare(): LiveData<ImageShare> = imageShare.toSingleEvent()
    fun getReport(): LiveData<Report> = report.toSingleEvent()
    fun getChipData(): LiveData<RoomChipDataObject> = chipData
    fun getWritingMessage(): LiveData<ChatInputViewModel.WritingMessageDataEvent> = writingMessage

    /**
     * Looked up again on every read from the current roomUid; null when the manager has no such
     * room.
     */
    private val room: RoomR?
        get() = roomManager.getRoom(roomUid)

    private fun session(sessionUid: String): SessionR? = POPSessionManager.getInstance(getApplication()).getSession(sessionUid)

    /** Room manager completions may come on a worker thread; the callers touch the views. */
    private fun onMain(action: () -> Unit) {
        // Runs the action inline when already on the main thread, otherwise posts it to the main
        // handler.
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
    }

    fun getRoomUid(): String = roomUid

    fun setRoomUid(roomUid: String) {
        // Also saves the uid as the current chat room in shared preferences; restoreState changes
        // only the field.
        this.roomUid = roomUid
        POPSharedPreferencesManager.currentChatRoom = roomUid
    }

    /**
     * Matches either uid of the shown room: its local uid, or its server uid, as in typing events.
     */
    fun isCurrentRoom(roomUid: String): Boolean = this.roomUid == roomUid || room?.serverUid == roomUid

    fun getRoomName(): String = room?.getRoomName(getApplication()) ?: ""

    /** The chat is there for a signed-in user. */
    fun isChatAvailable(): Boolean = POPAuthManager.getInstance(getApplication()).uid.isNotEmpty()

    fun hasRooms(): Boolean = roomManager.getAllActiveRoomsForRoomList().isNotEmpty()

    fun hasProfile(): Boolean = !POPAuthManager.getInstance(getApplication()).firstNameOptional.isNullOrBlank()

    fun getDefaultRoomUid(): String =
        roomManager.getLastTopActiveRoom()?.uid ?: roomManager.initOrGetPOPShotsRoom()?.uid ?: roomUid

    /**
     * Null when the current room is not found.
     */
    fun getUnreadCount(): Int? = room?.getNumberUnreadSessions(getApplication())

    /**
     * 24 dp, converted to pixels for the device.
     */
    fun getSheetOffset(): Int = getApplication<Application>().dpToPx(24f)

    // region sheet

    fun setBottomSheetState(state: Int) {
        // Stored before loadMore runs, because loadMore reads it through isCollapsed.
        bottomSheetState = state
        if (state == BottomSheetBehavior.STATE_EXPANDED) loadMore()
    }

    /**
     * Any state other than expanded counts as collapsed, dragging and settling included.
     */
    fun isCollapsed(): Boolean = bottomSheetState != BottomSheetBehavior.STATE_EXPANDED

    fun expand(openKeyboard: Boolean) {
        sheetState.value = BottomSheetBehavior.STATE_EXPANDED
        // Asks for the message input only when the caller wants the keyboard; without openKeyboard
        // the input is left as it is.
        if (openKeyboard) inputVisibility.value = ChatInputViewModel.Visibility.VISIBLE
    }

    fun collapse(hideKeyboard: Boolean = false) {
        // The all-false InputState is sent before the collapse request.
        if (hideKeyboard) inputState.value = InputState(false, false, false, false)
        sheetState.value = BottomSheetBehavior.STATE_COLLAPSED
    }

    fun closeEmojiPanel() {
        inputVisibility.value = ChatInputViewModel.Visibility.HIDDEN
    }

    fun updateInput(hideMessageInput: Boolean, fromUser: Boolean, fromChatBot: Boolean) {
        inputState.value = InputState(true, hideMessageInput, fromUser, fromChatBot)
    }

    fun setSlidePercent(percent: Float) {
        slidePercent.value = percent
    }

    fun setSoftInputMode(mode: Int?) {
        softInputMode = mode
    }

    /** A toast tells of a sent message only while the list that shows it is hidden. */
    fun shouldShowToast(): Boolean = isCollapsed()

    fun canSendMessage(): Boolean = room?.serverUid != null

    fun saveState(outState: Bundle) {
        outState.putString(roomUidKey, roomUid)
    }

    fun restoreState(savedInstanceState: Bundle?) {
        // Keeps the current uid when the bundle or its key is missing.
        savedInstanceState?.getString(roomUidKey)?.let { roomUid = it }
    }

    // endregion
    // region room

    /** Sends the room's chip to the input and the header. */
    fun loadMessages() {
        val room = room ?: return
        // With no other contributor, or no local colour for it, the chip uses
        // UserRoomColor.valueOf(0).
        val color = room.directRoomOtherContributor()?.getLocalColor(realm) ?: UserRoomColor.valueOf(0)
        // The chip always marks this room as current; a missing name becomes "".
        chipData.value = RoomChipDataObject(room.uid, room.getRoomName(getApplication(), false) ?: "", color, true,
            room.getNumberUnreadSessions(getApplication()), room.isMuted)
    }

    /** The last message is in view, the sheet open: the room's messages count as read. */
    fun loadMore() {
        // Stops when there is no room or the sheet is not expanded, so a collapsed sheet never
        // marks messages read.
        val room = room?.takeUnless { isCollapsed() } ?: return
        // markAsRead is called only when there is something unread.
        if (room.getNumberUnreadSessions(getApplication()) > 0) room.markAsRead()
    }

    fun refreshRooms() {
        // Requests a layout update, then resends the chip with fresh counts and mute state.
        layoutUpdate.value = Unit
        loadMessages()
    }

    fun getRoomItems(listener: RoomSelectorListener): RoomSelectorPopupObject {
        // Builds one selector item for each active room, in the manager's order; the shown room
        // gets isCurrent through isCurrentRoom.
        val items = roomManager.getAllActiveRoomsForRoomList().map { r ->
            val color = r.directRoomOtherContributor()?.getLocalColor(realm) ?: UserRoomColor.valueOf(0)
            RoomSelectorItem(RoomChipDataObject(r.uid, r.getRoomName(getApplication()) ?: "", color, isCurrentRoom(r.uid ?: ""),
                r.getNumberUnreadSessions(getApplication()), r.isMuted))
        }
        return RoomSelectorPopupObject(listener, FlexibleAdapter(items))
    }

    fun requestRoomInfo() {
        // The room uid is posted for the fragment to act on.
        addContact.value = roomUid
    }

    /** A member of the shown room types: "Name is typing" shows for a few seconds. */
    fun onWriteMessage(userUid: String, roomUid: String) {
        val room = room ?: return
        // Typing events carry the server uid, so they are matched against serverUid; the signed-in
        // user's own typing is ignored.
        if (room.serverUid != roomUid || userUid == POPAuthManager.getInstance(getApplication()).uid) return
        // An unknown typist shows nothing.
        val contact = ContactR.findInDb(userUid, realm) ?: return
        val text = getApplication<Application>().getString(R.string.chat_writing_message, contact.firstName)
        writingMessage.value = ChatInputViewModel.WritingMessageDataEvent(text, null, room.isDirectRoom())
        // writingMessage doubles as the token of the pending clear, so a new event cancels the old
        // one and restarts the 3000 ms: events at 0 ms and 2000 ms clear the line at 5000 ms.
        mainHandler.removeCallbacksAndMessages(writingMessage)
        // A null text ends the typing state in RoomChipView.
        mainHandler.postAtTime({ writingMessage.value = ChatInputViewModel.WritingMessageDataEvent(null, null, room.isDirectRoom()) },
            writingMessage, android.os.SystemClock.uptimeMillis() + WRITING_DURATION)
    }

    fun toggleMute() {
        val room = room ?: return
        // Uses the server uid when there is one; the completion reloads the chip so the mute icon
        // follows the new state.
        val serverUid = room.serverUid ?: roomUid
        if (room.isMuted) roomManager.markAsUnmuted(serverUid) { onMain { loadMessages() } }
        else roomManager.markAsMuted(serverUid) { onMain { loadMessages() } }
    }

    fun blockRoom(completion: () -> Unit) {
        // Blocking and deleting pass the local uid, while leaving passes the server uid when the
        // room has one.
        roomManager.markAsBlocked(roomUid) { onMain(completion) }
    }

    fun deleteChat(completion: () -> Unit) {
        roomManager.markAsDeleted(roomUid) { onMain(completion) }
    }

    fun quitRoom(completion: () -> Unit) {
        roomManager.leave(room?.serverUid ?: roomUid) { onMain(completion) }
    }

    /** Leaves the group, then deletes it here. */
    fun deleteGroupRoom(completion: () -> Unit) {
        val uid = room?.serverUid ?: roomUid
        // The room is deleted here only after leave completes, and the completion runs only after
        // the delete.
        roomManager.leave(uid) { roomManager.markAsDeleted(uid) { onMain(completion) } }
    }

    /**
     * Makes an invitation room for a contact of the address book, as POPChatManager makes one (the
     * contact from the local contact, the room with its first session), and shares its link.
     */
    fun inviteLocalContact(localContactUid: String) {
        val localContact = LocalContactR.findInDb(localContactUid, realm) ?: return
        var invitationRoom: RoomR? = null
        // executeTransaction runs synchronously, so invitationRoom is set by the next line.
        realm.executeTransaction { invitationRoom = POPChatManager.getInstance(getApplication()).createEmptyDirectRoom(localContact, it) }
        val invitationRoomUid = invitationRoom?.uid ?: return
        // The sheet switches to the new room before the link exists.
        roomChanged.value = invitationRoomUid
        // A contact without a phone gets "" as the number.
        postInviteLinkOnceSent(invitationRoomUid, localContact.phone ?: "", 0)
    }

    /**
     * The server knows the room once its first session went out: its uid is checked every 500 ms
     * (50 times at most), then the room's invitation id makes the link.
     */
    private fun postInviteLinkOnceSent(roomUid: String, phone: String, attempt: Int) {
        // First check at attempt 0, then up to 50 more checks 500 ms apart, about 25 s in all;
        // after that it stops without posting anything.
        val serverUid = roomManager.getRoom(roomUid)?.serverUid
        if (serverUid == null) {
            if (attempt < 50) mainHandler.postDelayed({ postInviteLinkOnceSent(roomUid, phone, attempt + 1) }, 500)
            return
        }
        // A null invitation id posts nothing; a link arrives as a ContactInvite with forceShare
        // false.
        roomManager.getRoomInvitationDop(serverUid) { dop ->
            onMain {
                if (dop != null) POPBranchManager.getMVPInvitationLink(getApplication(), dop, serverUid, null) { link ->
                    contactInvite.value = ContactInvite(link, phone, false)
                }
            }
        }
    }

    // endregion
    // region sessions

    fun openLink(link: String) {
        openUrl.value = link
    }

    fun openPov(sessionUid: String) {
        openSession.value = sessionUid
    }

    /** A message that failed to go out asks to be sent again; any other shows its actions. */
    fun openChat(sessionUid: String) {
        val session = session(sessionUid) ?: return
        // A session whose sending failed asks the fragment to retry it instead of showing the
        // popup.
        if (session.getSendingStatus(getApplication()) == SessionR.eSessionSendingStatus.ERROR) {
            retrySession.value = sessionUid
        } else {
            sessionPopup.value = SessionPopup(sessionUid, !session.message.isNullOrBlank())
        }
    }

    fun retrySending(sessionUid: String) {
        POPSessionManager.getInstance(getApplication()).sendSessionAction(sessionUid, true)
    }

    fun markSessionViewed(sessionUid: String) {
        val session = session(sessionUid) ?: return
        // Only unread sessions are marked.
        if (session.isUnread) session.markAsRead()
    }

    /** The page's picture, shared with its site as text. */
    fun downloadSession(sessionUid: String) {
        val session = session(sessionUid) ?: return
        // A session without a page image posts nothing; a missing domain becomes "".
        val imageUid = session.povImageUid ?: return
        imageShare.value = ImageShare(imageUid, session.povDomain ?: "")
    }

    /** The page's picture alone. */
    fun saveSession(sessionUid: String) {
        // Returns without posting when the session or its image uid is missing.
        shareImage.value = session(sessionUid)?.povImageUid ?: return
    }

    /** The page's address, or the text of a message without a page. */
    fun shareSession(sessionUid: String) {
        val session = session(sessionUid) ?: return
        // A session without a page and without a message posts nothing.
        if (session.hasPov()) shareUrl.value = session.povUrl else shareMessage.value = session.message ?: return
    }

    fun copySession(sessionUid: String) {
        val session = session(sessionUid) ?: return
        // Copies the page URL when the session has one, otherwise the message; nothing is posted
        // when that value is null.
        copyText.value = (if (session.hasPov()) session.povUrl else session.message) ?: return
    }

    fun reportSession(sessionUid: String) {
        val session = session(sessionUid) ?: return
        val authorUid = session.owner_uid ?: return
        // An author not found in the contact table is reported with "" as the phone.
        val phone = ContactR.findInDb(authorUid, realm)?.phone ?: ""
        report.value = Report(authorUid, phone, room?.serverUid ?: roomUid)
    }

    fun removeSession(sessionUid: String) {
        // A session that is already gone leaves the transaction empty.
        realm.executeTransaction { SessionR.findInDb(sessionUid, it)?.deleteFromRealm() }
    }

    /** A message of one's own that has not gone out is taken back. */
    fun cancelSending(sessionUid: String) {
        val session = session(sessionUid) ?: return
        // Only the author's own unsent session, one without a server uid, is removed.
        if (session.isAuthor && session.uidServer == null) removeSession(sessionUid)
    }

    /** Sends the message's text and page again, in the given room. */
    fun forwardSession(sessionUid: String, roomUid: String, isForwarded: Boolean) {
        val session = session(sessionUid) ?: return
        val target = roomManager.getRoom(roomUid) ?: return
        val pov = session.getPov()
        // The message and page are written in one Realm transaction; the URL goes only with a
        // page, and a missing pov sends null coordinates and payload.
        realm.executeTransaction {
            POPChatManager.getInstance(getApplication()).sendMessage(
                target, session.message, if (session.hasPov()) session.povUrl else null,
                pov?.px, pov?.py, null, pov?.payload, null, it
            )
        }
        // The analytics event is sent after the write and records whether this was a forward.
        POPAnalyticsManager.getInstance(getApplication()).sendSendChatMessageEvent(
            hasPov = session.hasPov(), hasGif = false, hasSticker = false, isForwarded = isForwarded,
            roomType = target.getTypeForAnalytics(), url = session.povUrl
        )
        val message = getApplication<Application>().getString(R.string.toast_message_sent, target.getRoomName(getApplication()) ?: "")
        // A collapsed sheet gets the overlay message and an expanded one the toast.
        if (isCollapsed()) overlayMessage.value = message else toastMessage.value = message
    }

    // endregion

    companion object {
        /**
         * Bundle key under which saveState stores the room uid.
         */
        private const val roomUidKey = "chatBottomSheetRoomUidKey"
        /**
         * How long, in milliseconds, a typing line stays without a new event.
         */
        private const val WRITING_DURATION = 3000L
    }
}
