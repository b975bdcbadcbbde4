/*
 * Backs a session screen: loadSession() reads the session into a cached field and fills the state
 * LiveData for pov visibility, preview mode, starring, room count and pov content. The request
 * methods push the session uid onto trigger LiveData that observers read through toSingleEvent()
 * views, so share, chat, room and info actions are handled by those observers. Star toggling and
 * deletion write to Realm in transactions, and deletion then fires the refresh event.
 * toggleStarred, getRoomListItems, getRoomName and hasPov read the cached session, so they depend
 * on loadSession() having run first.
 */
package com.renridex.pop.session.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.R
import com.renridex.pop.chat.view.custom.ChatRoomInfo
import com.renridex.pop.utils.ResourceProvider
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.POPSessionManager
import com.renridex.poplib.model.realmPersisted.SessionR
import io.realm.Realm

class SessionViewModel(val sessionUid:String, private val isPreviewMode:Boolean, application: Application) : AndroidViewModel(application) {
    private val povVisible = MutableLiveData<Boolean>()
    private val previewFlag = MutableLiveData<Boolean>()
    private val multipleRooms = MutableLiveData<Boolean>()
    private val noPovContent = MutableLiveData<Boolean>()
    /**
     * The Unit payload tells observers of getRefreshEvents() only that a refresh happened.
     */
    private val refreshTrigger = MutableLiveData<Unit>()
    private val refreshEvent = refreshTrigger.toSingleEvent()

    private val roomUidTrigger = MutableLiveData<String>()
    private val roomUid: LiveData<String> = roomUidTrigger.toSingleEvent()

    private val starred = MutableLiveData<Boolean>()
    private val starredEvent = starred.toSingleEvent()

    private val shareTrigger = MutableLiveData<String>()
    private val shareUid: LiveData<String> = shareTrigger.toSingleEvent()

    private val chatTrigger = MutableLiveData<String>()
    private val chatUid: LiveData<String> = chatTrigger.toSingleEvent()

    private val infoTrigger = MutableLiveData<String>()
    private val infoUid: LiveData<String> = infoTrigger.toSingleEvent()

    private val titleTrigger = MutableLiveData<String>()
    private val titleText: LiveData<String> = titleTrigger.toSingleEvent()

    /**
     * Used only for string resources, such as the empty room name fallback.
     */
    private val roomHelper = ResourceProvider.getInstance(getApplication())

    private var session:SessionR? = null

    fun requestShare() {
        shareTrigger.value = sessionUid
    }

    fun requestOpenRoom() {
        roomUidTrigger.value = sessionUid
    }

    /**
     * Feeds getTitleEvents(), while requestDetails() feeds getInfo().
     */
    fun requestInfo() {
        titleTrigger.value = sessionUid
    }

    fun requestChat() {
        chatTrigger.value = sessionUid
    }

    fun toggleStarred() {
        // Does nothing if the session is not loaded or not ready; otherwise the flag flips, is
        // written back with copyToRealmOrUpdate and the new value is published, so false becomes
        // true.
        session?.let { s ->
            if (s.isSessionReady()) {
                Realm.getDefaultInstance().use { it.executeTransaction(object : Realm.Transaction {
                    override fun execute(realm: Realm) {
                        s.starred = !s.starred
                        realm.copyToRealmOrUpdate(s)
                        starred.value = s.starred
                    }
                }) }
            }
        }
    }

    /**
     * Returns the writable LiveData itself rather than a toSingleEvent() view, as getPovVisible,
     * getMultipleRooms and getNoPovContent also do.
     */
    fun isPreview():MutableLiveData<Boolean>{
        return previewFlag
    }

    fun loadSession() {
        session = POPSessionManager.getInstance(getApplication()).getSession(sessionUid)

        // Preview mode always hides the pov; otherwise it is shown only when a loaded session has
        // one.
        if (isPreviewMode) {
            previewFlag.value = true
            povVisible.value = false
        } else {
            previewFlag.value = false
            povVisible.value = session?.hasPov() ?: false
        }
        // Null when the session is missing.
        starred.value = session?.starred

        // False only when a loaded session has no pov but does have external content; a null
        // session gives true, because its external content reads as null.
        noPovContent.value = session?.hasPov() == true || session?.povExternalContent == null

        val rooms = POPRoomManager.getInstance(getApplication()).getAllActiveRoomsForRoomList()
        // Two or more active rooms give true; one or none give false.
        multipleRooms.value = (rooms.size>1)
    }

    fun requestDetails() {
        infoTrigger.value = sessionUid
    }

    fun deleteSession() {
        // Deletes the stored record by uid, so it works even when the cached session was never
        // loaded; the ?. call skips a missing record.
        POPRealmManager.getRealm().executeTransaction(object : Realm.Transaction {
            override fun execute(realmT: Realm) {
                SessionR.findInDb(sessionUid,realmT)?.deleteFromRealm()
            }
        })
        // The refresh fires after the transaction, whether or not a record was found.
        notifyRefresh()
    }

    fun notifyRefresh() {
        // Send delete event
        refreshTrigger.value = Unit
    }

    fun getInfo():LiveData<String> {
        return infoUid
    }

    fun getRefreshEvents(): LiveData<Unit> {
        return refreshEvent
    }

    fun getRoomListItems(): ArrayList<ChatRoomInfo> {
        // If the session is not loaded, this is null, and rooms whose serverUid is also null are
        // then left out.
        val serverId = session?.roomServerUid
        val rooms = POPRoomManager.getInstance(getApplication()).getAllActiveRoomsForRoomList()
        val list = ArrayList<ChatRoomInfo>()
        for (r in rooms) {
            // Reject own room
            if (r.serverUid != serverId) {
                // Fill info with room
                val roomName = r.getRoomName(getApplication()) ?: roomHelper.getString(R.string.empty_room)
                // Covers names that are empty rather than null, so both cases show the empty room
                // string.
                val blankestRoomName = if(roomName.equals("")){
                    roomHelper.getString(R.string.empty_room)
                } else {
                    roomName
                }
                // A null serverUid is stored as an empty string; roomColor is set only when
                // directRoomOtherContributor() returns a contributor, and its color is read with a
                // default Realm instance closed by use.
                list.add(
                    ChatRoomInfo(
                        r.serverUid ?: "",
                        blankestRoomName,
                        r.getRoomImageId(),
                        r.isMuted,
                        roomColor = r.directRoomOtherContributor()?.let { c -> Realm.getDefaultInstance().use { c.getLocalColor(it) } }
                    )
                )
            }
        }
        return list
    }

    fun getChatEvents(): LiveData<String> {
        return chatUid
    }

    fun getRoomName() : String {
        // Sessions in the personal room get a fixed label; otherwise the result is the stored room
        // name, or an empty string when that name or the session is null.
        return when {
            session?.isInPersonalRoom == true -> {
                "Bookmark Gallery"
            }
            else -> {
                session?.roomName ?: ""
            }
        }
    }

    fun getTitleEvents(): LiveData<String> {
        return titleText
    }

    fun getShareEvents(): LiveData<String> {
        return shareUid
    }

    fun getRoomUid(): LiveData<String> {
        return roomUid
    }

    /**
     * False when the session is not loaded.
     */
    fun hasPov(): Boolean {
        return session?.hasPov() ?: false
    }

    fun getPovVisible(): MutableLiveData<Boolean> {
        return povVisible
    }

    fun getMultipleRooms(): MutableLiveData<Boolean> {
        return multipleRooms
    }

    fun getStarred(): LiveData<Boolean> {
        return starredEvent
    }

    fun getNoPovContent(): MutableLiveData<Boolean> {
        return noPovContent
    }
}
