/*
 * Drives the chat input bar for one room by keeping a draft Message and turning reply state, draft
 * text, draft image and capture state into an InputMode that dispatchInputMode acts on. loadRoom
 * must run before sending works: it fetches the RoomR, refreshes the send, fallback and
 * no-active-rooms LiveData, and attaches a Realm change listener that refreshes them again
 * whenever the room changes. Text edits, link picks and capture toggles all end in
 * updateInputState, which picks the mode. Sending writes through the chat manager inside a Realm
 * transaction and then logs an analytics event. Link picks without a page title fetch it off the
 * main thread and apply it only if the same draft is still pending.
 */
package com.renridex.pop.capture.model

import android.app.Application
import android.graphics.Bitmap
import android.os.Bundle

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.renridex.pop.R
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.utils.MediaType2
import com.renridex.pop.utils.ResourceProvider
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPApiManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPPubSubManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.POPTutorialManager
import com.renridex.poplib.model.ContentPayloadObject
import com.renridex.poplib.model.realmPersisted.RoomR
import com.renridex.poplib.model.realmPersisted.SessionR

import com.google.gson.Gson

import io.realm.Realm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jsoup.Jsoup

class ChatInputViewModel(private var roomUid: String, application: Application) :
    AndroidViewModel(application) {

    enum class InputMode { SEND, CAPTURE, REPLY, HIDDEN }
    enum class Visibility { VISIBLE, HIDDEN }
    enum class CaptureState { ENABLED, DISABLED }
    enum class ReplyState { ENABLED, DISABLED }

    val suggestionsVisible = MutableLiveData<Boolean>()
    val sending = MutableLiveData(false)

    private val inputMode = MutableLiveData<InputMode>()
    val inputModeLive: LiveData<InputMode> = inputMode.toSingleEvent()

    private val captureRequested = MutableLiveData<Unit>()
    val captureRequestedLive: LiveData<Unit> = captureRequested.toSingleEvent()

    private val replyRequested = MutableLiveData<Unit>()
    val replyRequestedLive: LiveData<Unit> = replyRequested.toSingleEvent()

    private val thumbUpdate = MutableLiveData<ThumbDataEvent>()
    val thumbUpdateLive: LiveData<ThumbDataEvent> = thumbUpdate.toSingleEvent()

    private val clearRequested = MutableLiveData<Unit>()
    val clearRequestedLive: LiveData<Unit> = clearRequested.toSingleEvent()

    private val messageCleared = MutableLiveData<Unit>()
    val messageClearedLive: LiveData<Unit> = messageCleared.toSingleEvent()

    private val roomName = MutableLiveData<String>()
    val roomNameLive: LiveData<String> = roomName.toSingleEvent()

    private val sheetOpen = MutableLiveData<Boolean>()
    val sheetOpenLive: LiveData<Boolean> = sheetOpen.toSingleEvent()

    val noActiveRooms = MutableLiveData<Boolean>()
    val roomSelectorShown = MutableLiveData<Boolean>(
        POPTutorialManager.getInstance(application).shouldShowRoomSelector()
    )

    var trendingNewsVisible: Boolean = false

    private var suggestionsOpen: Boolean = false
        private set
    val isSuggestionsOpen: Boolean
        get() = suggestionsOpen

    private var room: RoomR? = null
    var slideOffset: Float = 0f
        private set
    val isLinkPreviewEnabled: Boolean
        get() = false

    val isStickerEnabled: Boolean
        get() = false
    val canSend = MutableLiveData<Boolean>()
    val showMessageInput = MutableLiveData<Boolean>()

    private val captureRequired = MutableLiveData<Boolean>()
    /**
     * Returns the same LiveData as captureRequired, so it holds true exactly when updateInputState
     * chose CAPTURE or HIDDEN.
     */
    val sendEnabled: MutableLiveData<Boolean>
        get() = captureRequired

    data class ShowFallbackMessageDataEvent(
        val show: Boolean,
        val message: String?
    )

    private val fallbackMessage = MutableLiveData<ShowFallbackMessageDataEvent>()
    val fallbackMessageLive: LiveData<ShowFallbackMessageDataEvent> =
        fallbackMessage.toSingleEvent()

    data class ThumbDataEvent(
        val thumb: Bitmap,
        val service: String,
        val title: String?
    )

    data class WritingMessageDataEvent(
        val writingMessage: String?,
        val color: Int?,
        val directRoom: Boolean
    )

    /**
     * The draft being composed; its fields mirror the arguments of the chat manager's sendMessage.
     */
    data class Message(
        var image: Bitmap? = null,
        var url: String? = null,
        var positionY: Double? = null,
        var positionX: Double? = null,
        var htmlData: String? = null,
        var payload: String? = null,
        var text: String? = null
    ) {
        /**
         * Derived from the payload string by SessionR on each read; null while payload is null.
         */
        val pageTitle: String?
            get() = payload?.let { SessionR.getPageTitleFromPayload(it) }

        fun updatePageTitle(pageTitle: String) {
            payload = SessionR.updatePageTitleFromPayload(payload, pageTitle)
        }

        fun isEmpty(): Boolean =
            image == null && url == null && positionX == null && positionY == null && htmlData == null && payload == null && text == null

        /**
         * Leaves text untouched; dispatchInputMode follows resetDraft with clearMessageText to
         * null it.
         */
        fun clear() {
            image = null
            url = null
            positionY = null
            positionX = null
            htmlData = null
            payload = null
        }
    }

    private val realm: Realm = POPRealmManager.getRealm()
    private val roomManager = POPRoomManager.getInstance(application)
    private val chatManager = POPChatManager.getInstance(application)
    private val stringProvider = ResourceProvider.getInstance(application)

    private val tutorialManager = POPTutorialManager.getInstance(application)

    private var hideMessageInput: Boolean = false

    private var captureState: CaptureState = CaptureState.DISABLED

    private var replyState: ReplyState = ReplyState.DISABLED

    private var draft = Message()

    /**
     * Only text and image count here, so a draft holding just a url or payload is still reported
     * empty, unlike Message.isEmpty.
     */
    val isEmptyDraft: Boolean
        get() {
            val textEmpty = draft.text.isNullOrBlank()
            val imageEmpty = draft.image == null
            return textEmpty && imageEmpty
        }

    /**
     * Picks the raw resource by active room count: zero rooms gives tutorial_new_wave, one or more
     * gives room_selector.
     */
    val tutorialRes: Int
        get() = if (POPRoomManager.getInstance(getApplication()).getAllActiveRoomsForRoomList().size == 0)
            R.raw.tutorial_new_wave
        else
            R.raw.room_selector

    val displayRoomName: String
        get() = room?.let {
            // The popshot room shows the "send to yourself" string instead of its own name; a
            // missing room or name yields an empty string.
            if (it.isPopshotRoom())
                stringProvider.getString(R.string.chat_input_send_to_yourself)
            else
                it.getRoomName(getApplication()) ?: ""
        } ?: ""

    /**
     * Bundle keys shared by saveState and restoreState; renaming one breaks restoring state saved
     * under the old key.
     */
    private val captureStateKey = "restoreCaptureButtonStateKey"
    private val hideInputKey = "restoreHideMessageInputWhenTrendingNewsFragmentAppearsKey"
    private val bottomSheetSlideKey = "restoreBottomSheetSlideKey"

    /**
     * Blocks on network I/O with a 5000 ms timeout, so it must run off the main thread. Any
     * exception gives a null document and therefore a null result.
     */
    private fun extractPageTitle(url: String, userAgent: String?): String? {
        val document = try {
            val connection = Jsoup.connect(POPApiManager.hostUrl(url))
            if (userAgent != null) {
                connection.userAgent(userAgent)
            }
            connection.timeout(5000)
            connection.get()
        } catch (e: Exception) {
            null
        }
        // Prefer the Open Graph title, fall back to the <title> tag
        val ogTitle = document?.select("meta[property=og:title]")?.attr("content")
        // A null document makes both branches null; an empty og:title content falls through to the
        // title element's text.
        return if (ogTitle.isNullOrBlank()) document?.select("title")?.text() else ogTitle
    }

    private fun hideInputMode() {
        inputMode.value = InputMode.HIDDEN
    }

    private fun registerRoomListener() {
        // The listener is attached to the current room object only; removeRoomListener must run
        // before room is replaced, or the old room keeps calling back.
        room?.addChangeListener<RoomR> { updated ->
            if (!updated.isValid()) return@addChangeListener
            updateCanSend()
            updateFallbackMessage()
        }
    }

    private fun removeRoomListener() {
        room?.removeAllChangeListeners()
    }

    private fun clearMessageText() {
        draft.text = null
        messageCleared.value = Unit
    }

    private fun resetDraft() {
        draft.clear()
        clearRequested.value = Unit
    }

    private fun requestReply() {
        replyRequested.value = Unit
    }

    private fun sendMessage() {
        // Nothing is sent while no room is loaded.
        val room = room ?: return
        // The draft must still be intact here; dispatchInputMode resets it only after this method
        // returns.
        realm.executeTransaction {
            chatManager.sendMessage(
                room = room,
                message = draft.text,
                url = draft.url,
                positionX = draft.positionX,
                positionY = draft.positionY,
                htmlData = draft.htmlData,
                payload = draft.payload,
                thumbImage = draft.image,
                realm = it
            )
        }
        POPAnalyticsManager.getInstance(getApplication()).sendSendChatMessageEvent(
            hasPov = !draft.url.isNullOrBlank(),
            hasGif = false,
            hasSticker = false,
            isForwarded = false,
            roomType = room.getTypeForAnalytics(),
            url = draft.url
        )
        // Replaces the draft object rather than clearing it, so a pending title fetch from
        // onLinkSelected sees an empty draft and drops its result.
        draft = Message()
        sending.value = false
        updateRoomName()
    }

    private fun checkNoActiveRooms(): Boolean = hasNoActiveRooms()

    private fun setInputModeSend() {
        inputMode.value = InputMode.SEND
    }

    private fun setInputModeCapture() {
        inputMode.value = InputMode.CAPTURE
    }

    private fun setInputModeReply() {
        inputMode.value = InputMode.REPLY
    }

    private fun requestCapture() {
        captureRequested.value = Unit
    }

    private fun updateRoomName() {
        val name = room?.getRoomName(getApplication(), false) ?: ""
        roomName.value = name
    }

    private fun updateInputState() {
        // Branches are checked in order, so reply beats text, text beats image, and capture state
        // matters only for an empty draft. Example: reply disabled, text "  ", no image, capture
        // DISABLED gives HIDDEN with captureRequired true.
        val isCaptureRequired = when {
            replyState == ReplyState.ENABLED -> {
                setInputModeReply()
                false
            }

            !draft.text.isNullOrBlank() -> {
                setInputModeSend()
                false
            }

            draft.image != null -> {
                setInputModeSend()
                false
            }

            captureState == CaptureState.DISABLED -> {
                hideInputMode()
                true
            }

            else -> {
                setInputModeCapture()
                true
            }
        }
        captureRequired.value = isCaptureRequired
    }

    private fun updateFallbackMessage() {
        // A null room counts as neither left nor blocked, giving show=false with a null message.
        val hasLeft = room?.hasLeft() == true
        val isBlocked = room?.isBlockedRoom() == true

        // When the room is both left and blocked, the left message wins.
        val message = when {
            hasLeft -> stringProvider.getString(R.string.input_left_message)
            isBlocked -> stringProvider.getString(R.string.input_blocked_message)
            else -> null
        }

        fallbackMessage.value = ShowFallbackMessageDataEvent(hasLeft || isBlocked, message)
    }

    private fun updateMessageInputVisibility() {
        showMessageInput.value = !hideMessageInput
    }

    private fun updateCanSend() {
        val state = canSendToRoom()
        canSend.value = state
    }

    private fun updateNoActiveRooms() {
        val state = checkNoActiveRooms()
        noActiveRooms.value = state
    }

    fun hasNoActiveRooms(): Boolean =
        roomManager.getAllActiveRoomsForRoomList().size == 0

    fun hideSuggestions() {
        hideMessageInput = false
        updateMessageInputVisibility()
        suggestionsVisible.value = false
    }

    fun resetDraftState() {
        resetDraft()
        updateInputState()
    }

    /**
     * Bundle.getBoolean and getFloat return false and 0f for missing keys, so the let blocks
     * always run for those two; only the capture state is skipped when absent.
     */
    fun restoreState(outState: Bundle?) {
        outState?.getString(captureStateKey)?.let { saved ->
            setCaptureState(CaptureState.valueOf(saved))
        }
        outState?.getBoolean(hideInputKey)?.let { saved ->
            hideMessageInput = saved
        }
        outState?.getFloat(bottomSheetSlideKey)?.let { saved ->
            slideOffset = saved
        }
    }

    fun saveState(outState: Bundle) {
        outState.putString(captureStateKey, captureState.name)
        outState.putBoolean(hideInputKey, hideMessageInput)
        outState.putFloat(bottomSheetSlideKey, slideOffset)
    }

    fun sendGif(gifUrl: String, keyboardContent: MediaType2) {
        val room = room ?: return
        // The payload is JSON of the media code and the GIF url; the keyboard label becomes the
        // message text.
        val payload = Gson().toJson(ContentPayloadObject(keyboardContent.code, gifUrl))
        realm.executeTransaction {
            chatManager.sendMessage(
                room = room,
                message = keyboardContent.label,
                url = null,
                positionX = null,
                positionY = null,
                htmlData = null,
                payload = payload,
                thumbImage = null,
                realm = it
            )
        }
        POPAnalyticsManager.getInstance(getApplication()).sendSendChatMessageEvent(
            hasPov = false,
            hasGif = keyboardContent.code == MediaType2.GIF.code,
            hasSticker = keyboardContent.code == MediaType2.PNG.code,
            isForwarded = false,
            roomType = room.getTypeForAnalytics(),
            url = null
        )
        updateRoomName()
    }

    fun sendSuggestion(title: String, url: String, image: Bitmap) {
        POPAnalyticsManager.getInstance(getApplication()).sendSendSuggestionEvent(url)
        // Looks the room up in the database by roomUid instead of using the loaded room. If none
        // is found, nothing is sent, but the analytics event has already gone out and suggestions
        // are still hidden.
        val room = RoomR.findInDb(roomUid = roomUid, realm = realm)
        if (room != null) {
            realm.executeTransaction {
                chatManager.sendMessage(
                    room = room,
                    message = null,
                    url = url,
                    positionX = null,
                    positionY = null,
                    htmlData = null,
                    payload = SessionR.updatePageTitleFromPayload(null, title),
                    thumbImage = image,
                    realm = it
                )
            }
        }
        hideSuggestions()
    }

    override fun onCleared() {
        super.onCleared()
        // Detaches the Realm listener so it stops calling into this cleared ViewModel.
        removeRoomListener()
    }

    fun setCaptureState(state: CaptureState) {
        captureState = state
        updateInputState()
    }

    fun setSheetOpen(open: Boolean) {
        sheetOpen.value = open
        // suggestionsOpen is set only here, and only while trending news is visible;
        // clearSuggestionsOpen is the only reset.
        if (open && trendingNewsVisible) {
            suggestionsOpen = true
        }
    }

    fun showSuggestionLinks(
        hideMessageInput: Boolean,
        fromUser: Boolean,
        fromChatBot: Boolean
    ) {
        // Acts as a toggle: a second call while suggestions are visible hides them and ignores the
        // arguments.
        if (suggestionsVisible.value == true) {
            hideSuggestions()
        } else {
            this.hideMessageInput = hideMessageInput
            POPAnalyticsManager.getInstance(getApplication())
                .sendShowSuggestionLinksEvent(fromUser, fromChatBot)
            updateMessageInputVisibility()
            suggestionsVisible.value = true
        }
    }

    fun loadRoom() {
        room = roomManager.getRoom(roomUid)
        // Adopts the uid of the room actually returned, so later lookups such as sendSuggestion
        // use it.
        room?.uid?.let { roomUid = it }

        updateCanSend()
        updateFallbackMessage()
        updateNoActiveRooms()
        // Listener registration comes last so the initial state is set directly before change
        // callbacks begin.
        updateInputState()
        registerRoomListener()
    }

    fun switchRoom(roomUid: String) {
        // Must precede loadRoom, which overwrites room; afterwards the old room's listeners could
        // no longer be reached.
        removeRoomListener()
        hideMessageInput = false
        this.roomUid = roomUid
        loadRoom()
    }

    fun enableRoomSelector() {
        tutorialManager.enableShowRoomSelector()
        roomSelectorShown.value = tutorialManager.shouldShowRoomSelector()
    }

    fun clearSuggestionsOpen() {
        suggestionsOpen = false
    }
    fun dispatchInputMode() {
        // A null or HIDDEN mode does nothing.
        when (inputMode.value) {
            InputMode.CAPTURE -> requestCapture()
            InputMode.REPLY -> requestReply()
            InputMode.SEND -> {
                // Sends first, then clears: the draft is sent before resetDraft and
                // clearMessageText null it, and the mode is recomputed last so the empty draft
                // yields CAPTURE or HIDDEN.
                sendMessage()
                resetDraft()
                clearMessageText()
                updateInputState()
            }

            else -> Unit
        }
    }
    fun setSlideOffsetValue(slideOffset: Float) {
        this.slideOffset = slideOffset
    }

    fun onTextChanged(textMessage: String) {
        draft.text = textMessage
        room?.let { room ->
            if (!draft.text.isNullOrBlank()) {
                room.serverUid?.let { id ->
                    POPPubSubManager.getInstance(getApplication()).sendWriteMessage(id)
                }
            }
        }
        updateInputState()
    }

    /**
     * A room that is not available still passes if it is direct. Example: a direct room, not left,
     * not blocked, contributor present, isAvailable false gives true.
     */
    private fun canSendToRoom(): Boolean {
        val room = room ?: return false
        return !room.hasLeft()
                && !room.isBlockedRoom()
                && !room.otherContributorDeleted()
                && (room.isDirectRoom() || room.isAvailable)
    }

    fun onLinkSelected(
        url: String,
        positionY: Double,
        positionX: Double,
        htmlData: String?,
        payload: String?,
        image: Bitmap
    ) {
        draft.url = url
        draft.positionY = positionY
        draft.positionX = positionX
        draft.htmlData = htmlData
        draft.payload = payload
        draft.image = image
        val serviceName = ServiceManager.ServiceNameProvider
            .getInstance(getApplication())
            .getDisplayName(url)

        // Reset first so a link that already has a title never leaves sending stuck at true from
        // an earlier fetch.
        sending.value = false

        // The background fetch runs only when the payload carries no usable title.
        if (draft.pageTitle.isNullOrBlank()) {
            sending.value = true

            GlobalScope.launch(Dispatchers.IO) {
                // Retry with other user agents when no title was found
                val title = extractPageTitle(url, "curl/7.14").takeUnless { it.isNullOrBlank() }
                    ?: extractPageTitle(url, "Mozilla/5").takeUnless { it.isNullOrBlank() }
                    ?: extractPageTitle(url, null)

                GlobalScope.launch(Dispatchers.Main) {
                    sending.value = false

                    // Applies the result only if the draft is still non-empty with the same url;
                    // sending replaces the draft and a new link changes the url, so stale results
                    // are dropped.
                    if (!draft.isEmpty() && draft.url == url) {
                        val titleValue = if (title.isNullOrBlank()) {
                            // With no title found, the thumbnail shows a fallback string, but the
                            // draft payload is left without a title.
                            stringProvider.getString(R.string.chat_input_fallback_title)
                        } else {
                            draft.updatePageTitle(title)
                            title
                        }
                        thumbUpdate.value = ThumbDataEvent(image, serviceName, titleValue)
                        updateInputState()
                    }
                }
            }
        }

        // Posted at once with whatever title the payload has, possibly null; the fetch above may
        // post a second update later.
        thumbUpdate.value = ThumbDataEvent(image, serviceName, draft.pageTitle)
        updateInputState()
    }
}
