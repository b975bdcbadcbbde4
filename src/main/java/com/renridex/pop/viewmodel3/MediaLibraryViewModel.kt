/*
 * Turns a room's Realm sessions that carry a preview link into a month-grouped list of link rows
 * inside one FlexibleAdapter, which is published through adapterLiveData and refilled in place.
 * load must run first: it resolves the room and sessions, fills the adapter, posts the header and
 * attaches a change listener that rebuilds the whole list. Clicks arrive by adapter position and
 * search text as a string; they become session uid events or adapter filtering. onCleared detaches
 * the listener.
 */
package com.renridex.pop.viewmodel3

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.renridex.pop.R
import com.renridex.pop.medialibrary.collection.HeaderMediaItem
import com.renridex.pop.medialibrary.collection.LinkMediaItem
import com.renridex.pop.medialibrary.collection.MediaItem
import com.renridex.pop.utils.DateUtils2
import com.renridex.pop.utils.ResourceProvider
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.model.realmPersisted.RoomR
import com.renridex.poplib.model.realmPersisted.SessionR
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults
import java.util.Date
import androidx.lifecycle.MutableLiveData
import eu.davidea.flexibleadapter.FlexibleAdapter

class MediaLibraryViewModel(private val roomUid: String, application: Application) : AndroidViewModel(application) {

    private val realm = POPRealmManager.getRealm()
    private var roomManager = POPRoomManager.getInstance(getApplication())
    private var chatManager = POPChatManager.getInstance(getApplication())

    private var room: RoomR? = null
    private var sessions: RealmResults<SessionR>? = null

    val adapterLiveData : MutableLiveData<FlexibleAdapter<MediaItem>> = MutableLiveData()

    /**
     * Never replaced: rebuildItems refills this instance, so the reference posted in load stays
     * valid.
     */
    private var adapter = FlexibleAdapter<MediaItem>(null)

    private val roomHeader_ = MutableLiveData<MediaLibraryHeaderObject>()
    val roomHeaderLive = roomHeader_.toSingleEvent()

    private val linkLongClickUid_ = MutableLiveData<String>()
    val linkLongClickUidLive = linkLongClickUid_.toSingleEvent()

    private val linkClickUid_ = MutableLiveData<String>()
    val linkClickUidLive = linkClickUid_.toSingleEvent()

    private val popshotsUpdate_ = MutableLiveData<Unit>()
    val popshotsUpdateLive = popshotsUpdate_.toSingleEvent()


    
    // Observe session changes to rebuild the items
    private fun observeSessions() {
        sessions?.addChangeListener(object : OrderedRealmCollectionChangeListener<RealmResults<SessionR>> {
            override fun onChange(results: RealmResults<SessionR>, changeSet: OrderedCollectionChangeSet) {

                // Empty notifications are ignored; any real change rebuilds every row instead of
                // applying the change set.
                if(
                        changeSet.deletions.isEmpty() &&
                        changeSet.insertions.isEmpty() &&
                        changeSet.changes.isEmpty())
                    return

                rebuildItems()
            }
        })
    }

    /**
     * Returns null, dropping the session, when it lacks a domain, an image uid, or both server and
     * local uids. The server uid is preferred, and a missing ctime becomes the current time.
     */
    private fun buildLinkItem(session: SessionR): LinkMediaItem? {

        val povDomain = session.povDomain ?: return null
        val povImageId = session.povImageUid ?: return null
        val sessionUid = session.uidServer ?: session.uid ?: return null
        val povUrl = session.povUrl

        return LinkMediaItem(sessionUid,
                session.isReady(realm, getApplication()),
                povDomain,
                povImageId,
                povUrl,
                session.ctime ?: Date(),
                session.pageTitle)
    }

    private fun rebuildItems() {
        // Build items
        val items = mutableListOf<LinkMediaItem>()

        sessions?.forEach {
            val mediaItem = buildLinkItem(it)
            if(mediaItem !=null)
                items.add(mediaItem)
        }

        adapter.clear()
        submitItems(items)
    }

    private fun loadRoomHeader() {
        // The special "popshots" room uid only signals popshotsUpdateLive and never posts a header
        // object.
        if(roomUid == "popshots"){
            popshotsUpdate_.value = Unit
        } else {
            room?.let { room ->
                var roomImageId: String? = null

                // A group room keys its image by server uid, and a direct room by the other
                // contributor's uid only if that contributor exists and is not invited. Either key
                // is kept only when ImageLoader already has that image; otherwise roomImageId
                // stays null.
                if (!room.isDirect) {
                    room.serverUid?.apply {
                        if (ImageLoader.isImageForKeyAvailable(this))
                            roomImageId = this // Image available
                    }
                } else { // Direct
                    val otherContact = room.directRoomOtherContributor()
                    if (otherContact?.isInvited == false) {
                        otherContact.uid?.apply {
                            if (ImageLoader.isImageForKeyAvailable(this))
                                roomImageId = this
                        }
                    }
                }

                roomHeader_.value = MediaLibraryHeaderObject(room.getRoomName(getApplication()) ?: "Empty Room", roomImageId, room.isDirectRoom(), room.isPopshotRoom())
            }
        }
    }

    private fun submitItems(items: List<LinkMediaItem>) {
        // Holds the date that opened the current header group, so each following item is compared
        // against that month, not against the previous item.
        var currentDate: Date? = null
        val dateHelper = DateUtils2
        val resultItems = mutableListOf<MediaItem>()
        items.forEach { item ->
            if(currentDate == null) {
                currentDate = item.ctime
                resultItems.add(HeaderMediaItem(formatHeaderDate(item.ctime)))
                resultItems.add(item)
            } else {
                // A header is added only when the month changes between neighbours in the sessions
                // order. For 10 March, 2 March and 20 February of one year the rows are header,
                // link, link, header, link. An unordered run such as March, February, March yields
                // three headers.
                if (!dateHelper.isSameMonth(currentDate!!, item.ctime)) {
                    currentDate = item.ctime
                    resultItems.add(HeaderMediaItem(formatHeaderDate(item.ctime)))
                }

                resultItems.add(item)
            }
        }

        adapter.updateDataSet(resultItems)
    }

    override fun onCleared() {
        super.onCleared()
        // Detaches the Realm listener so rebuildItems is no longer called after the view model is
        // cleared.
        sessions?.removeAllChangeListeners()
    }

    /**
     * Picks the label by distance from today: the localized recent string for the current month,
     * the capitalized month name for earlier months of this year, and the year number otherwise.
     */
    fun formatHeaderDate(ctime: Date): String {
        val dateUtils = DateUtils2
        return when {
            dateUtils.isSameMonth(ctime, Date()) -> {
                  ResourceProvider.getInstance(getApplication()).getString(R.string.media_library_recent_header)
            }
            dateUtils.isSameYear(ctime, Date()) -> dateUtils.formatMonth(ctime).capitalize()
            else -> dateUtils.getYear(ctime).toString().capitalize()
        }
    }

    fun getLinkItemAt(position: Int): LinkMediaItem?{
        return adapter.getItem(position) as? LinkMediaItem
    }

    /**
     * The bookmark analytics event is sent for popshot rooms even when the position holds a
     * header, but a uid is emitted only for link rows.
     */
    fun onLinkClicked(position: Int){
        room?.apply {
            if (this.isPopshotRoom()) {
                POPAnalyticsManager.getInstance(getApplication()).sendOpenBookmarkEvent()
            }
        }

        getLinkItemAt(position)?.also {
            linkClickUid_.value = it.sessionUid
        }
    }

    fun onLinkLongClicked(position: Int){
        getLinkItemAt(position)?.also {
            linkLongClickUid_.value = it.sessionUid
        }
    }

    /**
     * Refilters only when the text differs from the current filter; headers never match any
     * filter.
     */
    fun onSearchTextChanged(newText: String?) {
        if(adapter.hasNewFilter(newText)) {
            adapter.setFilter(newText)
            adapter.filterItems()
        }
    }

    fun load() {
        room = roomManager.getRoom(roomUid)
        sessions = chatManager.getSessionsWithPov(roomUid, realm)

        // The adapter is published before it is filled, so the view attaches to it and sees the
        // rows that rebuildItems adds next.
        adapterLiveData.value = adapter

        rebuildItems()

        loadRoomHeader()

        observeSessions()

        // A missing room and a non-popshot room both send the visit media library event; only
        // popshot rooms send the open bookmarks event instead.
        room?.apply {
            if (this.isPopshotRoom()) {
                POPAnalyticsManager.getInstance(getApplication()).sendOpenBookmarksEvent()
            } else {
                POPAnalyticsManager.getInstance(getApplication()).sendVisitMediaLibraryEvent()
            }
        }?:run {
            POPAnalyticsManager.getInstance(getApplication()).sendVisitMediaLibraryEvent()
        }
    }
}
