/*
 * Backs the chat room screen by loading a room's sessions from Realm into a sectioned
 * ForwardListAdapter, grouped under one date header per day, and keeping that list in step with a
 * Realm change listener. loadRoom must run first: it resolves the room, swaps in fresh session
 * results, rebuilds the adapter, attaches the listener and publishes the adapter to the view.
 * Taps, clicks, selection and link opens become LiveData events that the view observes. When a
 * room other than the popshot room has no sessions, a variation check can start a scripted chatbot
 * instead of the room header. The chatbot posts its messages on Handler delays and pauses until a
 * suggestion arrives or the bottom sheet is expanded. The adapter, the dayHeaders map and the
 * per-item highlight flags are state shared by the loading, listener, selection and chatbot paths.
 */
package com.renridex.pop.capture.model

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.forward.ForwardListAdapter
import com.renridex.pop.chat.message.bubble.DateHeaderItem
import com.renridex.pop.chat.message.bubble.DisclaimerHeaderItem
import com.renridex.pop.chat.message.bubble.MessageItem
import com.renridex.pop.chat.view.custom.ChatPopupView
import com.renridex.pop.chat.view.custom.ChatRoomInfo
import com.renridex.pop.invite.InviteDataEvent
import com.renridex.pop.utils.ResourceProvider
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPBranchManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.POPSuggestionManager
import com.renridex.poplib.manager.POPVariationManager
import com.renridex.poplib.model.realmPersisted.RoomR
import com.renridex.poplib.model.realmPersisted.SessionR
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.realm.OrderedCollectionChangeSet
import io.realm.Realm
import io.realm.RealmResults
import java.util.ArrayList
import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.LinkedHashMap
import eu.davidea.flexibleadapter.items.IFlexible
import com.kevalpatel2106.emoticongifkeyboard.emoticons.EmoticonProvider
import com.kevalpatel2106.emoticonpack.android8.Android8EmoticonProvider

class ChatRoomViewModel(
    private val roomUid: String,
    application: Application
) : AndroidViewModel(application) {

  /**
   * Starts at 0 and is refreshed from the room's unread sessions by loadRoom and after every Realm
   * change.
   */
  private val unreadCount = MutableLiveData(0)
  private val messagesAdapterData: MutableLiveData<ForwardListAdapter> = MutableLiveData()
  /**
   * Uid of the highlighted message, or null when nothing is selected; openLink and
   * clearSelectedMessage read it to tell whether a selection is active.
   */
  private val selectedUid: MutableLiveData<String?> = MutableLiveData()
  /**
   * Each public stream below is the toSingleEvent view of the private MutableLiveData above it,
   * and only this class writes the private ones.
   */
  val selectedUidLiveData: LiveData<String?> = selectedUid.toSingleEvent()
  private val scrollToPositionData = MutableLiveData<Int?>()
  val scrollToPositionLiveData: LiveData<Int?> = scrollToPositionData.toSingleEvent()
  private val messagesChangedEvent = MutableLiveData<Unit>()
  val messagesChangedData: LiveData<Unit> = messagesChangedEvent.toSingleEvent()
  private val chatBotClickEvent = MutableLiveData<ChatBotClickEvent?>()
  val chatBotClickData: LiveData<ChatBotClickEvent?> = chatBotClickEvent.toSingleEvent()
  private val openMessageEvent = MutableLiveData<String>()
  val openMessageData: LiveData<String> = openMessageEvent.toSingleEvent()
  private val messageTapEvent = MutableLiveData<String>()
  val messageTapData: LiveData<String> = messageTapEvent.toSingleEvent()
  private val resumeChatBotEvent = MutableLiveData<Unit?>()
  val resumeChatBotData: LiveData<Unit?> = resumeChatBotEvent.toSingleEvent()
  private val openLinkEvent = MutableLiveData<String?>()
  val openLinkData: LiveData<String?> = openLinkEvent.toSingleEvent()
  private val listUpdatedEvent = MutableLiveData<Unit>()
  val listUpdatedData: LiveData<Unit> = listUpdatedEvent.toSingleEvent()
  private val popupEvent = MutableLiveData<InviteDataEvent?>()
  val popupData: LiveData<InviteDataEvent?> = popupEvent.toSingleEvent()

  private val roomManager: POPRoomManager = POPRoomManager.getInstance(application)
  private val chatManagerLazy: Lazy<POPChatManager> = lazy {
    POPChatManager.getInstance(application)
  }
  private val chatManager: POPChatManager
    get() = chatManagerLazy.value
  private val emoticonProvider: EmoticonProvider = Android8EmoticonProvider.create()
  private val stringProvider: ResourceProvider = ResourceProvider.getInstance(application)
  private val realm: Realm = POPRealmManager.getRealm()

  /**
   * Null until loadRoom runs; readers also check isValid because the Realm object can become
   * invalid after it is read.
   */
  private var room: RoomR? = null
  private var sessions: RealmResults<SessionR>? = null
  /**
   * Replaced by a new instance on every loadMessages, so views must take it from
   * messagesAdapterData rather than keep an old reference.
   */
  private var messagesAdapter: ForwardListAdapter = ForwardListAdapter(null)
  private var scrollPosition: Int = 0
  /**
   * Keyed by the day's Date, so sessions and chatbot items with the same day value share one
   * header object; cleared on each load.
   */
  private var dayHeaders: MutableMap<Date, DateHeaderItem> = LinkedHashMap()
  /**
   * Mirrors the view's bottom sheet; the chatbot start and the suggestion-links step wait until it
   * is STATE_EXPANDED.
   */
  private var bottomSheetState: Int = BottomSheetBehavior.STATE_COLLAPSED
  private val suggestionLiveData: MutableLiveData<POPSuggestionManager.Suggestion?> =
      POPSuggestionManager.getInstance(application).suggestionLiveData
  /**
   * chatBotSteps is the script being played and pendingStep the index where it paused;
   * awaitingSuggestion, deferredStart and suggestionLinksPending record which condition it is
   * waiting on.
   */
  private var chatBotSteps: List<Any> = emptyList()
  private var pendingStep: Int = 0
  private var awaitingSuggestion: Boolean = false
  private var deferredStart: Boolean = false
  private var suggestionLinksPending: Boolean = false

  /**
   * Passing null keeps the last known bottom sheet state.
   */
  fun loadRoom(bottomSheetState: Int?) {
    room = roomManager.getRoom(roomUid)
    // Drops the listener on the previous results before replacing them, so reloading never leaves
    // two listeners editing the adapter.
    sessions?.removeAllChangeListeners()
    sessions = chatManager.getSessions(roomUid, false, realm)
    bottomSheetState?.let { this.bottomSheetState = it }
    dayHeaders.clear()
    // Runs before observeSessions, so the listener attached next sees the new adapter and the
    // headers it created.
    loadMessages()
    observeSessions()
    unreadCount.value = room?.getNumberUnreadSessions(getApplication()) ?: 0
    messagesAdapterData.value = messagesAdapter
  }

  fun onViewVisible() {
  }

  /**
   * The room header's invitation: the room's invitation link, shared with its name.
   */
  fun requestInvite() {
    val currentRoom = room ?: return
    val uid = currentRoom.serverUid ?: return
    val roomName = currentRoom.getRoomName(getApplication(), false)
    // The callback only continues when a dop is returned; the link is then requested from the main
    // looper and its result is published as a popup event carrying the room name.
    roomManager.getRoomInvitationDop(uid) { dop ->
      if (dop != null) Handler(Looper.getMainLooper()).post {
        POPBranchManager.getMVPInvitationLink(getApplication(), dop, uid, roomName) { link ->
          popupEvent.value = InviteDataEvent(link, roomName, false)
        }
      }
    }
  }

  /**
   * Any current selection is cleared first. A bot item sends the analytics event even when no
   * suggestion is loaded yet, but only emits a click event once one exists.
   */
  fun onMessageClick(index: Int) {
    clearSelectedMessage()
    val item = getMessageItem(index) ?: return
    if (item.isBot) {
      POPAnalyticsManager.getInstance(getApplication()).sendOpenChatbotLinkEvent()
      val suggestion = suggestionLiveData.value ?: return
      chatBotClickEvent.value = ChatBotClickEvent(suggestion.url, suggestion.imageUrl)
      return
    }
    openMessageEvent.value = item.stableId
  }

  /**
   * Expanding the sheet releases whichever chatbot wait is pending: a deferred start, or the
   * suggestion-links step, which resumes at the step after pendingStep.
   */
  fun onBottomSheetStateChanged(state: Int) {
    bottomSheetState = state
    if (state == BottomSheetBehavior.STATE_EXPANDED && deferredStart) {
      scheduleChatBotStart()
    }
    if (state == BottomSheetBehavior.STATE_EXPANDED && suggestionLinksPending) {
      resumeChatBot()
      scheduleNextStep(pendingStep + 1, 200L)
    }
  }

  /**
   * Only acts while the ChatBotLink step is waiting; a null suggestion leaves it waiting, and a
   * delivered one adds the suggestion bubble and continues the script at once.
   */
  fun onSuggestionReady(suggestion: POPSuggestionManager.Suggestion?) {
    if (awaitingSuggestion && suggestion != null) {
      awaitingSuggestion = false
      addSuggestionMessage(suggestion)
      scheduleNextStep(pendingStep + 1, 0L)
    }
  }

  /**
   * Unlike onMessageClick, this keeps the selection and sends no analytics.
   */
  fun onMessageTap(index: Int) {
    val item = getMessageItem(index) ?: return
    if (item.isBot) {
      val suggestion = suggestionLiveData.value ?: return
      chatBotClickEvent.value = ChatBotClickEvent(suggestion.url, suggestion.imageUrl)
    } else {
      messageTapEvent.value = item.stableId
    }
  }

  /**
   * Invites are offered only for a valid group room that has a server uid, is available and allows
   * adding contributors.
   */
  fun canInvite(): Boolean {
    val currentRoom = room ?: return false
    if (!currentRoom.isValid) {
      return false
    }
    return !currentRoom.isDirectRoom() &&
        currentRoom.serverUid != null &&
        currentRoom.isAvailable &&
        currentRoom.canAddContributor()
  }

  /**
   * The mute control is hidden when there is no valid room or the room is the popshot room.
   */
  fun getMuteState(): ChatPopupView.MuteState {
    val currentRoom = room
    if (currentRoom == null || !currentRoom.isValid || isPopshotRoom()) {
      return ChatPopupView.MuteState.HIDDEN
    }
    return if (currentRoom.isMuted) ChatPopupView.MuteState.MUTED else ChatPopupView.MuteState.UNMUTED
  }

  fun isLeftGroup(): Boolean {
    val currentRoom = room
    return currentRoom != null && currentRoom.isValid && !currentRoom.isDirectRoom() && currentRoom.hasLeft()
  }

  fun isActiveGroup(): Boolean {
    val currentRoom = room
    return currentRoom != null && currentRoom.isValid && !currentRoom.isDirectRoom() && !currentRoom.hasLeft()
  }

  enum class RoomType {
    GROUP,
    DIRECT,
    PERSONAL,
  }

  fun getMessagesAdapterLiveData(): MutableLiveData<ForwardListAdapter> {
    return messagesAdapterData
  }

  /**
   * Lists every active room except this one; both null and empty names fall back to the empty_room
   * string.
   */
  fun getOtherRooms(): ArrayList<ChatRoomInfo> {
    val rooms = POPRoomManager.getInstance(getApplication()).getAllActiveRoomsForRoomList()
    val result = ArrayList<ChatRoomInfo>()
    for (room in rooms) {
      if (room.serverUid != roomUid) {
        var roomName = room.getRoomName(getApplication())
        if (roomName == null) roomName = stringProvider.getString(com.renridex.pop.R.string.empty_room)
        if (roomName == "") roomName = stringProvider.getString(com.renridex.pop.R.string.empty_room)
        val roomUid = room.serverUid ?: ""
        val roomImageUid = room.getRoomImageId()

        val isMuted = room.isMuted
        val otherContributor = room.directRoomOtherContributor()
        // A color is read only when directRoomOtherContributor returns someone, using a default
        // Realm instance that use closes afterwards.
        val color = if (otherContributor != null) Realm.getDefaultInstance().use { otherContributor.getLocalColor(it) } else null
        result.add(ChatRoomInfo(roomUid, roomName, roomImageUid, isMuted, color))
      }
    }
    return result
  }

  fun getRoomUidAt(position: Int): String? {
    val item = getMessageItem(position)
    return item?.stableId
  }

  fun getSuggestionLiveData(): MutableLiveData<POPSuggestionManager.Suggestion?> {
    return suggestionLiveData
  }

  fun getUnreadCountLive(): MutableLiveData<Int> {
    return unreadCount
  }

  fun isPopshotRoom(): Boolean {
    val currentRoom = room
    if (currentRoom == null || !currentRoom.isValid) {
      return false
    }
    return currentRoom.isPopshotRoom()
  }

  fun isDirectRoom(): Boolean {
    val currentRoom = room
    if (currentRoom == null || !currentRoom.isValid) {
      return false
    }
    return currentRoom.isDirectRoom()
  }

  /**
   * Links are ignored while a message is selected.
   */
  fun openLink(link: String) {
    if (selectedUid.value == null) {
      openLinkEvent.value = link
    }
  }

  /**
   * Detaches the Realm listeners so no callback edits the adapter after the view model is gone.
   */
  override fun onCleared() {
    super.onCleared()
    releaseRealmListeners()
  }

  /**
   * Tapping the highlighted item deselects it; tapping another moves the highlight to it.
   * Suggestion items never take part.
   */
  fun selectMessage(index: Int) {
    val item = getMessageItem(index) ?: return
    if (item.isBot) {
      return  // suggestion items are not selectable
    }
    if (item.isHighlighted) {
      selectedUid.value = null
      item.isHighlighted = false
    } else {
      selectedUid.value = item.stableId
      // findSelectedItem searches by isHighlighted, so it must run before the new item is flagged
      // or it could return the new item itself; the previous row is notified separately.
      findSelectedItem()?.let {
        it.isHighlighted = false
        val selectedIndex = messagesAdapter.currentItems.indexOf(it)
        messagesAdapter.notifyItemChanged(selectedIndex)
      }
      item.isHighlighted = true
    }
    messagesAdapter.notifyItemChanged(index)
  }

  fun getScrollPositionValue(): Int {
    return scrollPosition
  }

  fun setScrollPosition(scrollPosition: Int) {
    this.scrollPosition = scrollPosition
  }

  enum class BubblePosition {
    FIRST,
    FIRST_WITH_AUTHOR,
    MIDDLE,
    LAST,
    SINGLE,
    SINGLE_WITH_AUTHOR,
  }

  /**
   * Returns the cached header for this exact Date, creating and storing it on first use.
   */
  private fun getOrCreateDayHeader(date: Date): DateHeaderItem {
    var header = dayHeaders[date]
    if (header == null) {
      header = DateHeaderItem(date, getApplication())
      dayHeaders[date] = header
    }
    return header!!
  }

  /**
   * Returns null for headers and any other non-message item; updateBubblePositions also passes
   * positions one before the start and one past the end.
   */
  private fun getMessageItem(position: Int): MessageItem? {
    return if (messagesAdapter.getItem(position) is MessageItem) messagesAdapter.getItem(position) as MessageItem? else null
  }

  /**
   * Copies a session's fields into a new MessageItem filed under its day header.
   */
  private fun toMessageItem(
      session: SessionR
  ): MessageItem {
    val dayHeader = getOrCreateDayHeader(session.dayCreated)
    val message = session.message
    val authorName = session.authorName
    val authorUid = session.owner_uid
    val isAuthor = session.isAuthor
    val isDirectRoomMessage = session.isInDirectRoom
    val isPersonalRoomMessage = session.isInPersonalRoom
    val hasPov = session.hasPov()
    val povImageUid = session.povImageUid
    val povDomain = session.povDomain
    val povTitle = session.pageTitle
    val povExternalContent = session.povExternalContent
    // A short-lived default Realm instance reads the author color and is closed by use.
    val authorColor = Realm.getDefaultInstance().use { realm -> session.getAuthorColor(realm) }
    // True whenever more than one active room is listed, whatever this session's own room holds.
    val hasContributors = roomManager.getAllActiveRoomsForRoomList().size > 1
    val emoticonResId = if (message != null && emoticonProvider.hasEmoticonIcon(message)) emoticonProvider.getIcon(message) else null
    // Only a starting value; updateBubblePositions recomputes it from the neighbours.
    val bubblePosition = BubblePosition.SINGLE
    val sendingStatus = session.getSendingStatus(getApplication())
    val isSessionReady = session.isSessionReady
    val sessionCtime = session.ctime
    val sessionKey = session.sessionKey(getApplication())
    val isExplored = session.explored
    val isStarred = session.starred
    val roomUid = session.uid

    return MessageItem(
        dayHeader,
        message,
        authorName,
        authorUid,
        isAuthor,
        isDirectRoomMessage,
        isPersonalRoomMessage,
        povDomain,
        povTitle,
        sessionCtime,
        hasPov,
        povImageUid,
        sendingStatus,
        bubblePosition,
        isSessionReady,
        sessionKey,
        roomUid,
        isExplored,
        povExternalContent,
        emoticonResId,
        isStarred,
        authorColor,
        hasContributors,
        getApplication())
  }

  /**
   * Returns the first highlighted message item, or null.
   */
  private fun findSelectedItem(): MessageItem? {
    for (i in 0 until messagesAdapter.itemCount) {
      val item = getMessageItem(i) ?: continue
      if (item.isHighlighted) {
        return item
      }
    }
    return null
  }

  /**
   * Midnight of the current day in the default time zone, so all chatbot items added today land
   * under one header.
   */
  private fun getTodayHeader(): DateHeaderItem {
    val todayAtZero = Calendar.getInstance()
    todayAtZero.time = Date()
    todayAtZero.set(Calendar.HOUR_OF_DAY, 0)
    todayAtZero.set(Calendar.MINUTE, 0)
    todayAtZero.set(Calendar.SECOND, 0)
    todayAtZero.set(Calendar.MILLISECOND, 0)
    return getOrCreateDayHeader(todayAtZero.time)
  }

  /**
   * Builds the greeting script and starts it now if the sheet is expanded, or else marks the start
   * as deferred.
   */
  private fun startChatBot() {
    val firstName = POPAuthManager.getInstance(getApplication()).firstNameOptional
    val welcome = if (firstName == null || firstName.isBlank()) "Hi" else "Hi $firstName"
    val roomWelcome =
        if (room != null && room!!.isDirect) {
          val otherName = room?.directRoomOtherContributor()?.firstName ?: "your friend"
          "Welcome to your chat with $otherName"
        } else "Welcome to your group chat"

    // Each message and emoji step carries the delay in ms before the next step runs; for example,
    // the welcome step waits 600 ms and then shows the room welcome.
    chatBotSteps =
        if (POPVariationManager.getInstance(getApplication()).showChatBotWithSuggestionAction()) {
          listOf(
              ChatBotMessage(welcome, 600L),
              ChatBotMessage(roomWelcome, 1000L),
              ChatBotMessage(
                  "You can safely Chat'n Browse here with your friend",
                  1400L),
              ChatBotMessage("I found some interesting stuff for you", 1400L),
              ChatBotEmoji("\ud83d\udc47", 1200L),
              ChatBotSuggestionLinks())
        } else {
          // Only this script contains ChatBotLink, which reads the suggestion requested here.
          POPSuggestionManager.getInstance(getApplication()).loadSuggestion()
          listOf(
              ChatBotMessage(welcome, 600L),
              ChatBotMessage(roomWelcome, 1000L),
              ChatBotMessage(
                  "You can safely Chat'n Browse here with your friend",
                  1400L),
              ChatBotMessage("I found some interesting stuff for you", 1400L),
              ChatBotEmoji("\ud83d\udc47", 1200L),
              ChatBotLink(),
              ChatBotMessage("Just tap on it to create a browsing tab!", 1800L),
              ChatBotMessage("Enjoy browsing with friends!", 1400L),
              ChatBotEmoji("\ud83d\udc4b", 500L))
        }

    if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
      scheduleChatBotStart()
    } else {
      deferredStart = true
    }
  }

  /**
   * Folds each Realm change set into the adapter: deletions, then insertions, then content
   * changes, then pruning of empty headers. It then refreshes the counters, headers and bubble
   * styles.
   */
  private fun observeSessions() {
    sessions?.addChangeListener { results: RealmResults<SessionR>, changeSet: OrderedCollectionChangeSet ->
      if (room != null && room!!.isValid) {
        // Both values are captured before any edit; if the user was on the last item, the list is
        // scrolled to the new last item after insertions or deletions.
        val currentPosition = getScrollPositionValue()
        val listLastPosition = messagesAdapter.itemCount - 1

        // Change-set deletion indices point into the previous results, so removal is decided
        // instead by whether each message item's session uid is still present in the current
        // results. The scan runs from the end, so a removal does not shift the items still to check.
        for (deletedIndex in changeSet.deletions) {
          for (i in messagesAdapter.currentItems.indices.reversed()) {
            val item = getMessageItem(i) ?: continue
            var session: SessionR? = null
            for (result in results) {
              if (result.uid == item.stableId) {
                session = result
                break
              }
            }
            if (session == null) {
              messagesAdapter.removeItem(i)
            }
          }
        }

        // Any item already holding the inserted session's uid is removed first, so a re-inserted
        // session never appears twice; the new item is placed in its day section by
        // MessageDateComparator.
        for (insertedIndex in changeSet.insertions) {
          val originalSessionR = results[insertedIndex]
          if (originalSessionR == null) {
            continue
          }
          val uidSessionR = originalSessionR.uid
          for (i in messagesAdapter.currentItems.indices) {
            if (uidSessionR == getMessageItem(i)?.stableId) {
              messagesAdapter.removeItem(i)
              break
            }
          }
          val newItem = toMessageItem(originalSessionR)
          if (newItem != null) {
            val dayHeader = getOrCreateDayHeader(originalSessionR.dayCreated)
            messagesAdapter.addItemToSection(newItem, dayHeader, MessageDateComparator)
          }
        }

        // An item is rebuilt only when its messageKeyValue differs from the session's current
        // sessionKey; updateFrom changes the item in place, so its adapter position stays the
        // same.
        for (changedIndex in changeSet.changes) {
          val originalSessionR = results[changedIndex]
          if (originalSessionR == null) continue
          val updatedSessionKey = originalSessionR.sessionKey(getApplication())
          val uidSessionR = originalSessionR.uid
          for (i in messagesAdapter.currentItems.indices) {
            val item = getMessageItem(i) ?: continue
            if (item.stableId == uidSessionR) {
              val itemKey = item.messageKeyValue
              if (itemKey != updatedSessionKey) {
                val newItem = toMessageItem(originalSessionR)
                if (newItem != null) {
                  item.updateFrom(newItem)
                  messagesAdapter.notifyItemChanged(i)
                }
              }
            }
          }
        }

        // A header is removed when the next item is another header or has view type 0. After a
        // removal the index does not advance, so the item that moved into that slot is checked
        // too.
        if (!changeSet.insertions.isEmpty() || !changeSet.deletions.isEmpty()) {
          var index = 0
          // Remove date headers that no longer have messages under them
          while (index < messagesAdapter.itemCount) {
            val currentLayout = messagesAdapter.getItemViewType(index)
            if (currentLayout == com.renridex.pop.R.layout.header_message) {
              val nextLayout = messagesAdapter.getItemViewType(index + 1)
              if (nextLayout == com.renridex.pop.R.layout.header_message || nextLayout == 0) {
                messagesAdapter.removeItem(index)
              } else {
                index++
              }
            } else {
              index++
            }
          }

          if (currentPosition == listLastPosition) {
            scrollToPositionData.value = messagesAdapter.itemCount - 1
          }
        }

        unreadCount.value = room?.getNumberUnreadSessions(getApplication()) ?: 0

        // Fires on any insertion or change, but not when the set only holds deletions.
        if (changeSet.insertions.isEmpty()) {
          if (!changeSet.changes.isEmpty()) {
            messagesChangedEvent.value = Unit
          }
        } else {
          messagesChangedEvent.value = Unit
        }

        refreshActiveHeaders()
        // Runs after all edits, because adding or removing a neighbour changes how the items
        // around it are grouped.
        updateBubblePositions(true)
        listUpdatedEvent.value = Unit
      }
    }
  }

  /**
   * Appends at the end of the day section and asks the view to scroll to the last item.
   */
  private fun addMessage(newItem: MessageItem, dayHeader: DateHeaderItem) {
    messagesAdapter.addItemToSection(newItem, dayHeader, messagesAdapter.itemCount)
    scrollToPositionData.value = messagesAdapter.itemCount - 1
  }

  /**
   * Builds a new adapter: a room header or the chatbot at position 0, then every session in result
   * order.
   */
  private fun loadMessages() {
    messagesAdapter = ForwardListAdapter(null)
    // Starts at 1 to leave position 0 to the room header. The chatbot branch adds no header, but
    // it is only taken when there are no sessions to add.
    var index = 1

    if (sessions?.isEmpty() == true && room != null && !room!!.isPopshotRoom()) {
      if (POPVariationManager.getInstance(getApplication()).shouldShowChatBot()) {
        startChatBot()
      } else {
        addRoomHeader()
      }
    } else {
      addRoomHeader()
    }

    sessions?.let { results ->
      for (sessionR in results) {
        val item = toMessageItem(sessionR)
        messagesAdapter.addItem(index++, item)
      }
    }

    // The whole list is refreshed once by notifyDataSetChanged, so individual rows are not
    // notified here.
    updateBubblePositions(false)
    messagesAdapter.notifyDataSetChanged()
    listUpdatedEvent.value = Unit
  }

  /**
   * Runs step currentStep after duration ms on the calling thread's looper. Past the end of the
   * script it records that the chatbot was played; for example, the six-step script ends when
   * scheduleNextStep(6, …) is called.
   */
  private fun scheduleNextStep(currentStep: Int, duration: Long) {
    if (chatBotSteps.size > currentStep) {
      Handler().postDelayed({
        runChatBotStep(currentStep)
        updateBubblePositions(true)
      }, duration)
    } else {
      POPVariationManager.getInstance(getApplication()).didPlayChatBot()
    }
  }

  /**
   * A suggestion bubble is always filed under today's header.
   */
  private fun addSuggestionMessage(suggestion: POPSuggestionManager.Suggestion) {
    val header = getTodayHeader()
    addMessage(
        MessageItem(
            header,
            suggestion.title,
            suggestion.domain,
            suggestion.imageUrl,
            suggestion.imageResourceId,
            getApplication()),
        header)
  }

  private fun releaseRealmListeners() {
    sessions?.removeAllChangeListeners()
    room?.removeAllChangeListeners()
  }

  /**
   * Does nothing when no uid is selected; otherwise clears the uid and the item's highlight.
   */
  fun clearSelectedMessage() {
    if (selectedUid.value == null) {
      return
    }
    selectedUid.value = null
    clearSelection()
  }

  private fun clearSelection() {
    findSelectedItem()?.let { item ->
      item.isHighlighted = false
      val index = messagesAdapter.currentItems.indexOf(item)
      messagesAdapter.notifyItemChanged(index)
    }
  }

  /**
   * Recomputes each message's bubble style from whether it shares sender and time with the items
   * before and after it; rows are notified only when their style actually changes and updateUI is
   * true.
   */
  private fun updateBubblePositions(updateUI: Boolean) {
    for (i in 0 until messagesAdapter.itemCount) {
      val prev = getMessageItem(i - 1)
      val item = getMessageItem(i) ?: continue
      val next = getMessageItem(i + 1)
      val position: BubblePosition

      // For example, three grouped items A, B, C become FIRST, MIDDLE and LAST. A is
      // FIRST_WITH_AUTHOR when it is not the user's own and shows no header, and an ungrouped item
      // becomes SINGLE or SINGLE_WITH_AUTHOR.
      position =
          if (!item.isSameSenderAndTime(prev) && item.isSameSenderAndTime(next)) {
            if (item.isOwnMessage || item.isShowHeader) {
              BubblePosition.FIRST
            } else {
              BubblePosition.FIRST_WITH_AUTHOR
            }
          } else if (item.isSameSenderAndTime(prev) && item.isSameSenderAndTime(next)) {
            BubblePosition.MIDDLE
          } else if (item.isSameSenderAndTime(prev) && !item.isSameSenderAndTime(next)) {
            BubblePosition.LAST
          } else {
            if (item.isOwnMessage || item.isShowHeader) {
              BubblePosition.SINGLE
            } else {
              BubblePosition.SINGLE_WITH_AUTHOR
            }
          }

      if (item.bubbleGroupStyle != position) {
        item.bubbleGroupStyle = position
        if (updateUI) messagesAdapter.notifyItemChanged(i)
      }
    }
  }

  /**
   * The room type is chosen in order: popshot room as PERSONAL, then direct room as DIRECT,
   * otherwise GROUP.
   */
  private fun addRoomHeader() {
    val type =
        if (room != null && room!!.isPopshotRoom()) {
          RoomType.PERSONAL
        } else if (room != null && room!!.isDirectRoom()) {
          RoomType.DIRECT
        } else RoomType.GROUP
    val firstName = room?.directRoomOtherContributor()?.firstName
    val roomName = if (room != null) room!!.name else null
    val canInvite =
        !roomManager.roomIsActive(room?.uid ?: "") &&
            room != null &&
            !room!!.hasLeft() &&
            room != null &&
            !room!!.isBlocked
    // Date(0) is the epoch, so MessageDateComparator orders this header before any item with a
    // later date.
    val header = DisclaimerHeaderItem(type, firstName, roomName, canInvite, Date(0))
    messagesAdapter.addSection(header)
  }

  /**
   * Clears the deferred flag first, so a later sheet expansion cannot start the script a second
   * time.
   */
  private fun scheduleChatBotStart() {
    deferredStart = false
    Handler().postDelayed({ runChatBotStep() }, 800L)
  }

  private fun resumeChatBot() {
    suggestionLinksPending = false
    resumeChatBotEvent.value = Unit
  }

  /**
   * Adds the bubble for one step and chains the next one. The link and suggestion-links steps may
   * instead save their index in pendingStep and stop until onSuggestionReady or
   * onBottomSheetStateChanged resumes them.
   */
  private fun runChatBotStep(index: Int = 0) {
    val header = getTodayHeader()
    val step = chatBotSteps[index]
    when (step) {
      is ChatBotMessage -> {
        addMessage(MessageItem(header, step.message, getApplication()), header)
        scheduleNextStep(index + 1, step.duration)
      }
      is ChatBotEmoji -> {
        val resId = emoticonProvider.getIcon(step.emoji)
        addMessage(MessageItem(header, resId, getApplication()), header)
        scheduleNextStep(index + 1, step.duration)
      }
      is ChatBotLink -> {
        // When the suggestion is already loaded, the next step follows after 2400 ms.
        val suggestion = suggestionLiveData.value
        if (suggestion != null) {
          addSuggestionMessage(suggestion)
          scheduleNextStep(index + 1, 2400L)
        } else {
          pendingStep = index
          awaitingSuggestion = true
        }
      }
      is ChatBotSuggestionLinks -> {
        // resumeChatBot clears the pending flag and tells the view to resume the chatbot before
        // the script moves on.
        if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
          resumeChatBot()
          scheduleNextStep(index + 1, 200L)
        } else {
          pendingStep = index
          suggestionLinksPending = true
        }
      }
    }
  }

  /**
   * Marks each disclaimer header as invited when roomIsActive reports the room as inactive, and
   * notifies position 0, where loadMessages puts that header.
   */
  private fun refreshActiveHeaders() {
    val roomInactive = !POPRoomManager.getInstance(getApplication()).roomIsActive(room?.uid ?: "")
    for (header in messagesAdapter.headerItems) {
      if (header is DisclaimerHeaderItem) {
        header.invited = roomInactive
        messagesAdapter.notifyItemChanged(0)
      }
    }
  }

  /**
   * A text step; duration is the delay before the following step.
   */
  data class ChatBotMessage(
      val message: String,
      val duration: Long,
  )

  /**
   * The emoji is turned into an icon resource by the emoticon provider when the step runs.
   */
  data class ChatBotEmoji(
      val emoji: String,
      val duration: Long,
  )

  /**
   * Marker step that shows the loaded suggestion; its field only gives the data class a
   * constructor parameter.
   */
  data class ChatBotLink(
      private val value: String = "",
  )

  /**
   * Marker step that waits for an expanded bottom sheet before the view resumes the chatbot.
   */
  data class ChatBotSuggestionLinks(
      private val value: String = "",
  )

  /**
   * Built from the current suggestion's url and imageUrl whenever a bot item is clicked or tapped.
   */
  data class ChatBotClickEvent(
      val url: String,
      val imageUrl: String?,
  )

  // Orders adapter items by their date
  object MessageDateComparator : Comparator<IFlexible<*>> {
    /**
     * Compares adapter items by date; a message or disclaimer without a date, or an item of any
     * other type, counts as the current time, so it sorts after every past-dated item.
     */
    override fun compare(a: IFlexible<*>, b: IFlexible<*>): Int {
      val dateA: Date =
          when (a) {
            is DateHeaderItem -> a.date
            is MessageItem -> a.messageDate ?: Date()
            is DisclaimerHeaderItem -> a.createdDate ?: Date()
            else -> Date()
          }

      val dateB: Date =
          when (b) {
            is DateHeaderItem -> b.date
            is MessageItem -> b.messageDate ?: Date()
            is DisclaimerHeaderItem -> b.createdDate ?: Date()
            else -> Date()
          }

      return dateA.compareTo(dateB)
    }
  }
}
