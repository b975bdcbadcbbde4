/*
 * Manages a queue of chat overlay items for one room and hands them to the UI one at a time
 * through LiveData. loadRoom reads the room and its sessions from Realm, registers change
 * listeners and schedules the welcome messages. New sessions reaching the listener become items in
 * createItem and go through enqueueItem. Sticky items go to a priority queue and show at once; the
 * others wait until the UI calls onDisplayFinished, which shows the next item or emits queueEmpty.
 * The displaying, isCollapsed and canNotify flags are shared by the listeners and the public
 * methods, and reset, switchRoom, discardOverlay and sheet expansion all empty both queues.
 */
package com.renridex.pop.overlay

import android.app.Application
import android.os.Handler
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.R
import com.renridex.pop.utils.ResourceProvider
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.helpers.UserRoomColor
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.POPTutorialManager
import com.renridex.poplib.model.ContentPayloadObject
import com.renridex.poplib.model.realmPersisted.RoomR
import com.renridex.poplib.model.realmPersisted.SessionR
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.realm.Realm
import io.realm.RealmResults
import java.util.LinkedList
import com.kevalpatel2106.emoticonpack.android8.Android8EmoticonProvider

/**
 * roomUid is a var because switchRoom replaces it before calling loadRoom again.
 */
class OverlayViewModel(private var roomUid: String, application: Application) : AndroidViewModel(application) {

    /**
     * Set by updateRoomState to the opposite of the room's muted flag.
     */
    val inputEnabled = MutableLiveData<Boolean>()

    private val mutableCurrentItem = MutableLiveData<OverlayItem>()
    /**
     * displayItem writes the item to show here. The next item is taken only when onDisplayFinished
     * runs or a sticky item arrives.
     */
    val currentItem = mutableCurrentItem.toSingleEvent()

    private val mutableSessionItem = MutableLiveData<SessionItem>()
    /**
     * Carries a rebuilt item when the session now on screen changes while the sheet is collapsed.
     * The queues are left as they are.
     */
    val sessionItem = mutableSessionItem.toSingleEvent()

    private val mutableQueueEmpty = MutableLiveData<Unit>()
    /**
     * Emitted by displayNext when both queues are empty, and by discardOverlay.
     */
    val queueEmpty = mutableQueueEmpty.toSingleEvent()

    private val mutableReset = MutableLiveData<Unit>()
    val reset = mutableReset.toSingleEvent()

    private val mutableSelectedMessage = MutableLiveData<String>()
    /**
     * Carries the session uid of the current item, only when that item is a LinkItem.
     */
    val selectedMessage = mutableSelectedMessage.toSingleEvent()

    private val mutableShowHint = MutableLiveData<Unit>()
    /**
     * Fired when an item from another author is displayed, or when such a session is inserted
     * while the sheet is expanded.
     */
    val showHint: LiveData<Unit> = mutableShowHint.toSingleEvent()

    /**
     * Non-sticky items, shown in arrival order once nothing is displaying.
     */
    private val pendingItems = LinkedList<OverlayItem>()
    /**
     * Sticky items, always polled before pendingItems.
     */
    private val priorityItems = LinkedList<OverlayItem>()
    /**
     * Uids already enqueued, so a session is offered once until reset or switchRoom clears this
     * list; discardOverlay and sheet expansion keep it.
     */
    private val shownSessionUids = mutableListOf<String>()

    private var room: RoomR? = null
    private var sessions: RealmResults<SessionR>? = null

    /**
     * True from displayItem until onDisplayFinished or discardOverlay; while true, new non-sticky
     * items wait.
     */
    private var displaying = false
    /**
     * False only while the bottom sheet is in STATE_EXPANDED.
     */
    private var isCollapsed = true
    /**
     * False for muted or popshot rooms; the sessions listener then ignores every insertion and
     * change.
     */
    private var canNotify = true

    private val roomManager = POPRoomManager.getInstance(application)
    private val chatManager by lazy { POPChatManager.getInstance(application) }
    private val tutorialManager by lazy { POPTutorialManager.getInstance(application) }
    private val stringProvider = ResourceProvider.getInstance(application)
    private val emoticonProvider = Android8EmoticonProvider.create()
    private val realm = POPRealmManager.getRealm()

    /**
     * The uids below are given to the welcome MessageItems and are not Realm sessions, so
     * markSessionRead finds no matching session for them.
     */
    private val welcomeMessageId = "WelcomeMessage3"
    private val welcomeMessageIds = arrayListOf("WelcomeMessage1", "WelcomeMessage2", "WelcomeMessage3")

    /**
     * sticky picks the queue in enqueueItem: priority for true, pending for false.
     */
    open class OverlayItem(open val sticky: Boolean)

    /**
     * Always sticky, so a toast is shown at once even over an item already on screen. Equality
     * depends on the message alone.
     */
    class ToastItem(val message: String) : OverlayItem(true) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ToastItem) return false

            if (message != other.message) return false

            return true
        }

        override fun hashCode(): Int {
            return message.hashCode()
        }

        override fun toString(): String {
            return "OverlayToastItem(message=$message)"
        }

    }

    /**
     * The subclasses pass their author flag as sticky, so the user's own sessions jump the queue
     * and other users' sessions wait. status is not stored here. Each subclass overrides the
     * properties with getters over its own fields.
     */
    open class SessionItem(
            open val sessionUid: String?,
            open val author: Boolean,
            open val authorName: String?,
            open val authorColor: UserRoomColor?,
            status: SessionR.eSessionSendingStatus?,
            private val sticky2: Boolean) : OverlayItem(sticky2)

    class MessageItem(
            val message: String?,
            private val sessionUid4: String?,
            private val author4: Boolean,
            private val authorName4: String?,
            private val authorColor4: UserRoomColor?,
            val sendingStatus: SessionR.eSessionSendingStatus?) : SessionItem(sessionUid4, author4, authorName4, authorColor4, sendingStatus, author4) {

        override val sessionUid: String?
            get() = sessionUid4
        override val author: Boolean
            get() = author4
        override val authorName: String?
            get() = authorName4
        override val authorColor: UserRoomColor?
            get() = authorColor4

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MessageItem) return false

            if (message != other.message) return false
            if (sessionUid != other.sessionUid) return false
            if (author != other.author) return false
            if (authorName != other.authorName) return false
            if (authorColor != other.authorColor) return false
            if (sendingStatus != other.sendingStatus) return false

            return true
        }

        override fun hashCode(): Int {
            var result = message?.hashCode() ?: 0
            result = 31 * result + (sessionUid?.hashCode() ?: 0)
            result = 31 * result + (if (author) 1 else 0)
            // authorName is nullable; Kotlin's Any?.hashCode() extension returns 0 for null, the
            // same as the ?: 0 used for the other fields.
            result = 31 * result + (authorName.hashCode())
            result = 31 * result + (authorColor?.hashCode() ?: 0)
            result = 31 * result + (sendingStatus?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "OverlayMessageItem(message=$message, sessionUid=$sessionUid, isAuthor=$author, authorName=$authorName, authorColor=$authorColor, status=$sendingStatus)"
        }

    }

    /**
     * Built for sessions without a pov that carry external content, or whose message has an
     * emoticon icon.
     */
    class ContentItem(
            val externalContent: ContentPayloadObject?,
            val emojiGifResource: Int?,
            private val sessionUid2: String?,
            private val author2: Boolean,
            private val authorName2: String?,
            private val authorColor2: UserRoomColor?,
            val sendingStatus: SessionR.eSessionSendingStatus?) : SessionItem(sessionUid2, author2, authorName2, authorColor2, sendingStatus, author2) {

        override val sessionUid: String?
            get() = sessionUid2
        override val author: Boolean
            get() = author2
        override val authorName: String?
            get() = authorName2
        override val authorColor: UserRoomColor?
            get() = authorColor2

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ContentItem) return false

            if (externalContent != other.externalContent) return false
            if (emojiGifResource != other.emojiGifResource) return false
            if (sessionUid != other.sessionUid) return false
            if (author != other.author) return false
            if (authorName != other.authorName) return false
            if (authorColor != other.authorColor) return false
            if (sendingStatus != other.sendingStatus) return false

            return true
        }

        override fun hashCode(): Int {
            var result = externalContent?.hashCode() ?: 0
            result = 31 * result + (emojiGifResource?.hashCode() ?: 0)
            result = 31 * result + (sessionUid?.hashCode() ?: 0)
            result = 31 * result + (if (author) 1 else 0)
            result = 31 * result + (authorName.hashCode())
            result = 31 * result + (authorColor?.hashCode() ?: 0)
            result = 31 * result + (sendingStatus?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "OverlayContentItem(externalContent=$externalContent, emojiGifResource=$emojiGifResource, sessionUid=$sessionUid, isAuthor=$author, authorName=$authorName, authorColor=$authorColor, status=$sendingStatus)"
        }

    }

    /**
     * ready mirrors the session's isSessionReady, so a change in readiness gives an item that is
     * not equal to the old one.
     */
    class LinkItem(
            val message: String?,
            val title: String?,
            val serviceName: String?,
            val imageUid: String?,
            val ready: Boolean,
            private val sessionUid3: String?,
            private val author3: Boolean,
            private val authorName3: String?,
            private val authorColor3: UserRoomColor?,
            val sendingStatus: SessionR.eSessionSendingStatus?) : SessionItem(sessionUid3, author3, authorName3, authorColor3, sendingStatus, author3) {

        override val sessionUid: String?
            get() = sessionUid3
        override val author: Boolean
            get() = author3
        override val authorName: String?
            get() = authorName3
        override val authorColor: UserRoomColor?
            get() = authorColor3

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LinkItem) return false

            if (message != other.message) return false
            if (title != other.title) return false
            if (serviceName != other.serviceName) return false
            if (imageUid != other.imageUid) return false
            if (ready != other.ready) return false
            if (sessionUid != other.sessionUid) return false
            if (author != other.author) return false
            if (authorName != other.authorName) return false
            if (authorColor != other.authorColor) return false
            if (sendingStatus != other.sendingStatus) return false

            return true
        }

        override fun hashCode(): Int {
            var result = message?.hashCode() ?: 0
            result = 31 * result + (title?.hashCode() ?: 0)
            result = 31 * result + (serviceName?.hashCode() ?: 0)
            result = 31 * result + (imageUid?.hashCode() ?: 0)
            result = 31 * result + (if (ready) 1 else 0)
            result = 31 * result + (sessionUid?.hashCode() ?: 0)
            result = 31 * result + (if (author) 1 else 0)
            result = 31 * result + (authorName.hashCode())
            result = 31 * result + (authorColor?.hashCode() ?: 0)
            result = 31 * result + (sendingStatus?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "OverlayLinkItem(message=$message, title=$title, serviceName=$serviceName, imageUid=$imageUid, isReady=$ready, sessionUid=$sessionUid, isAuthor=$author, authorName=$authorName, authorColor=$authorColor, status=$sendingStatus)"
        }

    }

    /**
     * Checks run in order: a pov gives a LinkItem whatever the message holds. Without a pov,
     * content or an emoticon icon gives a ContentItem, else a MessageItem. For example, a session
     * without a pov whose whole message has an emoticon icon becomes a ContentItem with null
     * content and the icon's resource.
     */
    private fun createItem(session: SessionR): SessionItem {
        val message = session.message
        val imageUid = session.povImageUid
        val serviceName = session.povDomain
        val title = session.pageTitle
        val content = session.povExternalContent
        val isAuthor = session.isAuthor
        val authorName = session.authorName
        val authorColor = session.getAuthorColor(realm)
        val status = session.getSendingStatus(getApplication())
        val emojiGifResource = if (message != null && emoticonProvider.hasEmoticonIcon(message)) {
            emoticonProvider.getIcon(message)
        } else null

        return if (session.hasPov()) {
            LinkItem(message, title, serviceName, imageUid, session.isSessionReady, session.uid, isAuthor, authorName, authorColor, status)
        } else {
            if (content != null || emojiGifResource != null) {
                ContentItem(content, emojiGifResource, session.uid, isAuthor, authorName, authorColor, status)
            } else {
                MessageItem(session.message, session.uid, isAuthor, authorName, authorColor, status)
            }
        }
    }

    /**
     * Clears listeners first, so calling loadRoom again does not stack duplicate listeners on the
     * same results.
     */
    private fun registerListeners() {
        clearListeners()
        sessions?.addChangeListener { sessions, changeSet ->
            room?.takeIf { it.isValid }?.let { _ ->
                if (!canNotify) return@let
                // Insertion indices point into the updated results, so sessions[it] reads the new
                // rows. Only unread sessions or the user's own are considered: collapsed shows
                // them, expanded only hints for other authors.
                changeSet.insertions.map { sessions[it] }.forEach { session ->
                    session?.also {
                        if (it.isUnread || it.isAuthor) {
                            if (isCollapsed) {
                                showSessionItem(it.uid)
                            } else if (!it.isAuthor) {
                                mutableShowHint.value = Unit
                            }
                        }
                    }
                }

                // Refresh the item on screen when its session gets modified
                if (isCollapsed) {
                    changeSet.changes.map { sessions[it] }.forEach { session ->
                        session?.also {
                            // Only the item now on screen is refreshed; queued items keep the
                            // state they had when they were created.
                            val currentSession = mutableCurrentItem.value as? SessionItem
                            if (currentSession?.sessionUid == it.uid) {
                                mutableSessionItem.value = createItem(it)
                            }
                        }
                    }
                }
            }
        }
        // Room changes update canNotify and inputEnabled while the listener is attached.
        room?.addChangeListener<RoomR> { updateRoomState(it) }
    }

    /**
     * The flag is disabled before the post, so the messages are scheduled once. After 3000 ms on
     * the calling thread's looper, two non-sticky items from a non-author are queued, and each
     * triggers showHint when displayed.
     */
    private fun showWelcomeMessages() {
        if (tutorialManager.shouldShowWelcomeMessage()) {
            tutorialManager.disableShowWelcomeMessage()

            val hintTitle = stringProvider.getString(R.string.welcome_message_author)
            val hintDescription = stringProvider.getString(R.string.welcome_message_2)

            Handler().postDelayed({
                // Built from the signed-in user's first name.
                val hintMessage = "\uD83D\uDC4F ${POPAuthManager.getInstance(getApplication()).firstName}"
                val privateColor = UserRoomColor.COLOR_2

                enqueueItem(MessageItem(hintMessage, "WelcomeMessage1", false, hintTitle, privateColor, null))
                enqueueItem(MessageItem(hintDescription, welcomeMessageId, false, hintTitle, privateColor, null))
            }, 3000)
        }
    }

    private fun markItemRead(item: OverlayItem) {
        (item as? SessionItem)?.also {
            markSessionRead(it.sessionUid)
        }
    }

    /**
     * Searches the loaded sessions by uid; items whose uid is not among them mark nothing.
     */
    private fun markSessionRead(sessionUid: String?) {
        sessions?.firstOrNull { it.uid == sessionUid }?.markAsRead()
    }

    private fun showHintIfNeeded(item: OverlayItem) {
        (item as? SessionItem)?.also {
            if (!it.author) {
                mutableShowHint.value = Unit
            }
        }
    }

    /**
     * Shows at most one item per call, draining priority before pending, and emits queueEmpty only
     * when both queues are empty.
     */
    private fun displayNext() {
        priorityItems.poll()?.also {
            displayItem(it)
            return
        }

        pendingItems.poll()?.also {
            displayItem(it)
            return
        }

        emitQueueEmpty()
    }

    private fun clearListeners() {
        sessions?.removeAllChangeListeners()
        room?.removeAllChangeListeners()
    }

    /**
     * For example, a muted room sets canNotify and input both to false; an unmuted popshot room
     * sets canNotify to false but leaves input enabled.
     */
    private fun updateRoomState(room: RoomR?) {
        room?.takeIf { it.isValid }?.let {
            canNotify = !it.isMuted && !it.isPopshotRoom()
            inputEnabled.value = !it.isMuted
        }
    }

    /**
     * The limit is checked before adding, so the queues can reach 21 items in total: with 20
     * queued the item is added, with 21 it is dropped.
     */
    private fun enqueueItem(item: OverlayItem) {
        // Drop new items while both queues together hold more than 20
        if (priorityItems.size + pendingItems.size > 20) {
            return
        }

        // Sticky items are shown right away, the others wait for the current one to finish
        if (item.sticky) {
            priorityItems.add(item)
            displayNext()
        } else {
            pendingItems.add(item)

            if (!displaying) {
                displayNext()
            }
        }
    }

    private fun emitReset() {
        mutableReset.value = Unit
    }

    /**
     * displaying is set before the item is emitted, so enqueueItem calls made by observers see the
     * item as showing.
     */
    private fun displayItem(item: OverlayItem) {
        displaying = true
        mutableCurrentItem.value = item
        showHintIfNeeded(item)
        markItemRead(item)
    }

    private fun emitQueueEmpty() {
        mutableQueueEmpty.value = Unit
    }

    /**
     * Listeners stay removed until loadRoom runs again, so no new sessions arrive in between.
     */
    fun reset() {
        clearListeners()
        pendingItems.clear()
        priorityItems.clear()
        shownSessionUids.clear()
        emitReset()
    }

    /**
     * Emits queueEmpty before clearing the queues. Uids in shownSessionUids stay, so discarded
     * sessions are not offered again.
     */
    fun discardOverlay() {
        POPAnalyticsManager.getInstance(getApplication()).sendDiscardChatOverlayItemEvent()
        displaying = false
        emitQueueEmpty()
        pendingItems.clear()
        priorityItems.clear()
    }

    /**
     * Called by the UI when the current item is done; shows the next item or emits queueEmpty.
     */
    fun onDisplayFinished() {
        displaying = false
        displayNext()
    }

    fun emitSelectedMessage() {
        (mutableCurrentItem.value as? LinkItem)?.also {
            mutableSelectedMessage.value = it.sessionUid
        }
    }

    /**
     * With canceled true, any of the three welcome uids counts. Otherwise only WelcomeMessage3
     * counts; for example, a current item with uid WelcomeMessage1 returns true only when canceled
     * is true.
     */
    fun isWelcomeShowing(canceled: Boolean): Boolean {
        (mutableCurrentItem.value as? SessionItem)?.also {
            return if (canceled) welcomeMessageIds.any { id -> id == it.sessionUid } else it.sessionUid == welcomeMessageId
        }

        return false
    }

    /**
     * room and sessions must be assigned before updateRoomState and registerListeners, which both
     * read these fields.
     */
    fun loadRoom() {
        room = roomManager.getRoom(roomUid)
        sessions = chatManager.getSessions(roomUid, false, realm)

        updateRoomState(room)

        registerListeners()

        showWelcomeMessages()
    }

    /**
     * After 500 ms, every unread session of the new room is offered. The list of shown uids was
     * cleared above, so none are skipped. The delayed block reads sessions when it runs, so a
     * later switch in between changes which room it uses.
     */
    fun switchRoom(roomUid: String) {
        clearListeners()

        this.roomUid = roomUid
        pendingItems.clear()
        priorityItems.clear()
        shownSessionUids.clear()
        emitReset()

        loadRoom()

        Handler().postDelayed({
            sessions?.forEach {
                if (it.isUnread) {
                    showSessionItem(it.uid)
                }
            }
        }, 500)
    }

    /**
     * Any state other than STATE_EXPANDED, including dragging and settling, counts as collapsed.
     * Expanding drops the queued items, but their uids stay in shownSessionUids, so they do not
     * come back.
     */
    fun onSheetStateChanged(bottomSheetState: Int) {
        if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
            isCollapsed = false
            pendingItems.clear()
            priorityItems.clear()
            emitReset()
        } else {
            isCollapsed = true
        }
    }

    /**
     * Removes the Realm listeners when the view model is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        clearListeners()
    }

    /**
     * Looks the session up directly in Realm, not in the loaded results. The uid is recorded even
     * when enqueueItem drops the item because the queues are full, so that session is not offered
     * again until the list is cleared.
     */
    fun showSessionItem(sessionUid: String?) {
        sessionUid ?: return

        SessionR.findInDb(sessionUid, realm)?.also {
            if (!shownSessionUids.contains(it.uid)) {
                enqueueItem(createItem(it))
                it.uid?.also { uid ->
                    shownSessionUids.add(uid)
                }
            }
        }
    }

    /**
     * Toasts are sticky, so this displays the message at once.
     */
    fun showToast(message: String) {
        enqueueItem(ToastItem(message))
    }

}
