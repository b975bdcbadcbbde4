/*
 * Reads and writes chat rooms in the local Realm database, starts the asynchronous room
 * operations, and prepares room photos for upload. Read queries on the shared POPRealmManager
 * realm return live, sorted RealmResults, and most of them leave out the personal room whose
 * serverUid is "popshots". Creation paths build a room with RoomR.initLocalRoom and then copy it
 * into Realm, joining a transaction that is already open on that thread or opening one. The photo
 * path runs in a fixed order: copy the image to a temp file, scale and rotate it, re-encode it
 * over the same path, replace the ImageLoader cache entry, then upload from the cache-invalidation
 * callback. Leave, mute, block, delete and update calls only launch helper coroutines on
 * Dispatchers.Default and hand them the caller's completion.
 */
package com.renridex.poplib.manager

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import com.renridex.pop.BuildConfig
import com.renridex.poplib.helpers.FileUtils
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.helpers.ImageUtils
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.helpers.Utils
import com.renridex.poplib.model.PopContactR
import com.renridex.poplib.model.realmPersisted.ContactR
import com.renridex.poplib.model.realmPersisted.RoomR
import com.renridex.poplib.model.realmPersisted.SessionR
import com.renridex.poplib.model.realmPersisted.TopicR

import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * One instance is shared per process through the companion SingletonHolder. Methods that open
 * Realm.getDefaultInstance close it before returning, while queries on POPRealmManager.getRealm()
 * return live results that stay tied to that realm.
 */
class POPRoomManager internal constructor(val context: Context){
    /**
     * Counters returned by getActiveElements. Each Realm count is a Long narrowed to Int.
     */
    data class ActiveResult(var activeRooms : Int,
                       var activeDirectRooms : Int,
                       var activeGroupRooms : Int,
                       var rooms : Int,
                       var topics : Int,
                       var sessions : Int,
                       var sessionsInPersonalRoom : Int)

    val TAG = "POPRoomManager"

    /**
     * Opens a default Realm, runs independent counts on it and closes it, so only plain numbers
     * leave the method. A room is "active" when any session in any of its topics has is_owner
     * false. The direct and group counts split that set on isDirect.
     */
    fun getActiveElements(): ActiveResult {
        val cal = Calendar.getInstance()
        cal.time = Date()
        cal.add(Calendar.DATE, -7)
        val dateBefore7daysTrace = ">>> LEO => dateBefore7days : " + Date(cal.timeInMillis)

        val realm = Realm.getDefaultInstance()
        val activeRooms = realm.where(RoomR::class.java)
            .equalTo("topics.sessions.is_owner", false)
            .count()
        val activeDirectRooms = realm.where(RoomR::class.java)
            .equalTo("topics.sessions.is_owner", false)
            .equalTo("isDirect", true)
            .count()
        val activeGroupRooms = realm.where(RoomR::class.java)
            .equalTo("topics.sessions.is_owner", false)
            .equalTo("isDirect", false)
            .count()
        val rooms = realm.where(RoomR::class.java).count()
        val topics = realm.where(TopicR::class.java).count()
        val sessions = realm.where(SessionR::class.java).count()
        val sessionsInPersonalRoom = realm.where(SessionR::class.java)
            .equalTo("topic.room.serverUid", "popshots")
            .count()
        realm.close()

        return ActiveResult(activeRooms.toInt(), activeDirectRooms.toInt(), activeGroupRooms.toInt(), rooms.toInt(), topics.toInt(), sessions.toInt(), sessionsInPersonalRoom.toInt())
    }

    /**
     * The resulting filter is (serverUid is "popshots" OR contacts is non-empty) AND (the room is
     * a group OR some session group has enrichments OR some session group has a pov url that is
     * neither empty nor null). For example, a direct room with contacts and no enrichments or pov
     * url is excluded. Results are de-duplicated on uid and ordered newest localMtime first.
     */
    fun getAllActiveRooms() : RealmResults<RoomR> {
        val query = POPRealmManager.getRealm().where(RoomR::class.java)

        // The begin/end groups set the precedence, so each or() applies only inside its own group,
        // and the two outer groups are joined by an implicit AND.
        query.beginGroup()
        query.equalTo("serverUid", "popshots")
        query.or()
        query.isNotEmpty("contacts")
        query.endGroup()
        query.beginGroup()
        query.equalTo("isDirect", false)
        query.or()
        query.beginGroup()
        query.isNotEmpty("topics.sessions.groups.enrichments")
        query.or()
        query.beginGroup()
        query.isNotEmpty("topics.sessions.groups.pov.url")
        query.and()
        query.isNotNull("topics.sessions.groups.pov.url")
        query.endGroup()
        query.endGroup()
        query.endGroup()
        query.distinct("uid")
        query.sort("localMtime", Sort.DESCENDING)
        return query.findAll()
    }

    /**
     * Every room except the personal one, newest localMtime first. Use
     * getTopActiveRoomsForRoomList to get only the first rooms.
     */
    fun getAllActiveRoomsForRoomList(): RealmResults<RoomR> {
        val query = POPRealmManager.getRealm().where(RoomR::class.java)
        query.notEqualTo("serverUid", "popshots")
        query.distinct("uid")
        query.sort("localMtime", Sort.DESCENDING)

        return query.findAll()
    }

    fun getTopActiveRoomsForRoomList(maxRooms : Long) : RealmResults<RoomR> {
        val query = POPRealmManager.getRealm().where(RoomR::class.java)
        query.notEqualTo("serverUid", "popshots")
        query.distinct("uid")
        query.sort("localMtime", Sort.DESCENDING)
        // Applies the cap after distinct and sort, so the rooms returned are the maxRooms most
        // recently touched.
        query.limit(maxRooms)
        return query.findAll()
    }

    fun getAllGroupRooms() : RealmResults<RoomR> {
        val query = POPRealmManager.getRealm().where(RoomR::class.java)
        query.equalTo("isDirect", false)
        query.notEqualTo("serverUid", "popshots")
        query.distinct("uid")
        query.sort("localMtime", Sort.DESCENDING)
        return query.findAll()
    }

    /**
     * Non-personal group rooms that list contactUid among their contacts, newest first.
     */
    fun getAllGroupRoomsInCommon( contactUid : String) : RealmResults<RoomR> {
        val query = POPRealmManager.getRealm().where(RoomR::class.java)
        query.equalTo("isDirect", false)
        query.notEqualTo("serverUid", "popshots")
        query.equalTo("contacts.uid", contactUid)
        query.distinct("uid")
        query.sort("localMtime", Sort.DESCENDING)
        return query.findAll()
    }

    /**
     * A room matches only if at least one of its topics has is_deleted false, so rooms with no
     * topics are excluded. It must also have at least one contact.
     */
    fun getAllRooms() : RealmResults<RoomR> {
        val query = POPRealmManager.getRealm().where(RoomR::class.java)
        query.equalTo("topics.is_deleted", false)
        query.notEqualTo("serverUid", "popshots")
        query.isNotEmpty("contacts")
        query.distinct("uid")
        query.sort("localMtime", Sort.DESCENDING)
        return query.findAll()
    }

    /**
     * Same filter as getAllRooms without the contacts condition, so rooms whose contact list is
     * empty are included. hasRoom relies on this.
     */
    fun getAllRoomsWithEmptyContacts() : RealmResults<RoomR> {
        val query = POPRealmManager.getRealm().where(RoomR::class.java)
        query.equalTo("topics.is_deleted", false)
        query.notEqualTo("serverUid", "popshots")
        query.distinct("uid")
        query.sort("localMtime", Sort.DESCENDING)
        return query.findAll()
    }

    /**
     * Returns at once. The coroutine takes the contact list before the room uid, and completion is
     * passed on to it.
     */
    fun addContactsToRoom(roomUid: String, contactsUid: java.util.ArrayList<String>, completion: () -> Unit) {
        GlobalScope.launch(Dispatchers.Default) {
            addContactsToRoomCoroutine(contactsUid, roomUid, completion)
        }
    }

    /**
     * Creates an empty, unnamed room with isInvite true through the shared instance.
     */
    fun createInviteRoom() : RoomR? {
        val roomR = Companion.getInstance(context).createRoom("", arrayListOf(), arrayListOf(), isInvite = true)
        roomR?.let {
            it.isInvite = true
        }
        return roomR
    }

    /**
     * The default Realm is thread-local and reference-counted, so when the caller is already in a
     * write transaction on this thread the copy joins it. Otherwise a transaction is opened here.
     * The value returned is the object built by initLocalRoom, not the managed copy that
     * copyToRealmOrUpdate returns.
     */
    fun createRoom( roomName: String, contacts : java.util.ArrayList<ContactR>, guests : java.util.ArrayList<ContactR>, isInvite : Boolean) : RoomR? {
        val roomR = RoomR.initLocalRoom(roomName, contacts, guests, isInvite, context)
        Realm.getDefaultInstance().use { realm ->
            if (realm.isInTransaction)
                realm.copyToRealmOrUpdate(roomR)
            else
                realm.executeTransaction { it.copyToRealmOrUpdate(roomR) }
        }
        return roomR
    }

    /**
     * Same write pattern as createRoom, but on the caller's realm, which the caller keeps open and
     * closes.
     */
    fun createInvitationRoom( guest : ContactR, realm: Realm) : RoomR? {
        val roomR = RoomR.initLocalRoom(guest, context)

        if (realm.isInTransaction)
            realm.copyToRealmOrUpdate(roomR)
        else
            realm.executeTransaction { it.copyToRealmOrUpdate(roomR) }
        return roomR
    }

    /**
     * With no group name, each selection gets its own room through the private overload, and the
     * flattened contact lists are not used. With a name, one group room is created holding every
     * contact from groups and plain entries, plus the guests.
     */
    fun findOrCreateRoomsFor(groupName: String?, selectedContacts: java.util.ArrayList<PopContactR>): ArrayList<RoomR> {
        val contactsFromGroups = ArrayList<ContactR>()
        val guests = ArrayList<ContactR>()
        selectedContacts.forEach { popContactR ->
            // type 3 contacts are guests: a local contact is created for them
            if (popContactR.TYPE == 3) {
                // This also stores the new contact in popContactR.contact, and the private
                // overload reads that field for type 3 entries. That is why this loop must run
                // before it.
                val contactR = createLocalContact(popContactR)
                guests.add(contactR)
            } else if (popContactR.isGroup) {
                popContactR.group.forEach { popcontact ->
                    popcontact.contact?.let {contact ->
                        contact.let { contactsFromGroups.add(it) }
                    }
                }
            } else
                popContactR.contact?.let { contactsFromGroups.add(it) }
        }

        val listOfRooms = ArrayList<RoomR>()
        if (groupName.isNullOrBlank()) {
            findOrCreateRoomsFor(selectedContacts).forEach {
                listOfRooms.add(it)
            }
        } else {
            val roomR = Companion.getInstance(context).createRoom(groupName, contactsFromGroups, guests, isInvite = false)
            roomR?.let {
                listOfRooms.add(it)
            }
        }

        return listOfRooms
    }

    /**
     * Group selections reuse the room named by roomUid and are skipped when it is absent. Type 3
     * selections always get a new room with the contact as its only guest, without looking for an
     * existing room. Any other contact reuses or creates its direct room. Here isGroup is tested
     * before TYPE, unlike the public overload.
     */
    private fun findOrCreateRoomsFor(selectedContacts: java.util.ArrayList<PopContactR>): ArrayList<RoomR> {
        val listOfRooms = ArrayList<RoomR>()
        selectedContacts.forEach { popContactR ->
            if (popContactR.isGroup) {
                popContactR.roomUid?.let { roomUid ->
                    Companion.getInstance(context).getRoom(roomUid)?.let { listOfRooms.add(it) }
                }
            } else if (popContactR.TYPE == 3) {
                popContactR.contact?.let { contact ->
                    Companion.getInstance(context).createRoom("", arrayListOf(), arrayListOf(contact), isInvite = false)?.let {
                        listOfRooms.add(it)
                    }
                }
            } else {
                popContactR.contact?.let { contact ->
                    listOfRooms.add(findOrGetRoom(contact))
                }
            }
        }
        return listOfRooms
    }

    /**
     * When the CHAT feature is enabled, returns the serverUid of the most recently touched
     * non-personal room. If there is no such room, or its serverUid is null, it falls back to the
     * personal room, which is created if needed.
     */
    fun getCurrentRoom() : String? {
        return if (POPFeatureManager.getInstance(context).isFeatureEnabled(Feature.CHAT)) {
            val lastUsedRoom = getLastTopActiveRoom()
            lastUsedRoom?.serverUid ?: initOrGetPOPShotsRoom()?.serverUid
        } else
            initOrGetPOPShotsRoom()?.serverUid
    } // on prend le room par défaut


    /**
     * Picks up to five rooms ranked by how many of their sessions were created in the last 7 days.
     * The candidates are rooms modified within 7 days, or within 14 days when the 7-day window
     * yields fewer than 5 rooms.
     */
    fun getFrequentRooms(realm: Realm): List<RoomR> {
        val query1 = realm.where(RoomR::class.java)
        // 1000*60*60*24*7 is 604,800,000 ms and the 14-day value is 1,209,600,000 ms. Both fit in
        // Int.
        val startOfWeek = Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 7))
        query1.greaterThan("mtime", startOfWeek)
        var results = query1.findAll()

        if (results.size < 5) {
            val query1 = realm.where(RoomR::class.java)
            val startOfMonth = Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 14))
            query1.greaterThan("mtime", startOfMonth)
            results = query1.findAll()
        }

        val hm = HashMap<RoomR, Int>()
        results.forEach { room ->
            var nbSessionOfRoom = 0
            room.topics.forEach { topic ->
                topic.sessions.forEach { session ->
                    if ((session?.ctime?.compareTo(Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 7))) ?: 0) > 0)
                        nbSessionOfRoom++
                }
            }
            hm[room] = nbSessionOfRoom
        }

        val sortedMap = sortByValue(hm)

        // For example, six candidates ranked C, A, B, D, E, F return C, A, B, D, E. Three
        // candidates return all three.
        return if (sortedMap.size >= 5) {
            val keys = sortedMap.keys.toList()
            keys.subList(0, 5)
        } else {
            sortedMap.keys.toList()
        }
    }

    /**
     * The newest non-personal group by ctime, whatever its localMtime.
     */
    fun getLastCreatedGroup(): RoomR? {
        val query = POPRealmManager.getRealm().where(RoomR::class.java)
        query.equalTo("isDirect", false)
        query.notEqualTo("serverUid", "popshots")
        query.sort("ctime", Sort.DESCENDING)
        return query.findFirst()
    }

    /**
     * Same ordering as getAllActiveRoomsForRoomList, keeping only the first room.
     */
    fun getLastTopActiveRoom(): RoomR? {
        val query = POPRealmManager.getRealm().where(RoomR::class.java)
        query.notEqualTo("serverUid", "popshots")
        query.distinct("uid")
        query.sort("localMtime", Sort.DESCENDING)
        return query.findFirst()
    }

    /**
     * Orders entries by descending value and returns a LinkedHashMap, so iteration follows that
     * order. For example, {A=3, B=1, C=5} becomes C, A, B. Collections.sort is stable, so rooms
     * with equal counts keep the HashMap's own iteration order.
     */
    fun sortByValue(hm: HashMap<RoomR, Int>): HashMap<RoomR, Int> {
        // Create a list from elements of HashMap
        val list = LinkedList(hm.entries)

        // Sort the list
        Collections.sort(list) { (_, value): Map.Entry<RoomR, Int>, (_, value1): Map.Entry<RoomR, Int> ->
            value1!!.compareTo(
                value!!
            )
        }

        // put data from sorted list to hashmap
        val temp = LinkedHashMap<RoomR, Int>()
        for ((key, value) in list) {
            temp[key] = value
        }
        return temp
    }

    /**
     * Builds an unmanaged guest contact with a new uid. Only the first phone number is kept, and
     * the entry's name fills dname, fname and localFName.
     */
    private fun createLocalContact(popContactR: PopContactR) : ContactR {
        val contactR = ContactR()
        contactR.dname = popContactR.name
        contactR.fname = popContactR.name
        contactR.lname = popContactR.lname
        contactR.localFName = popContactR.name
        contactR.localLName = popContactR.lname
        if (popContactR.phoneNumbers.size > 0) {
            contactR.phone = popContactR.phoneNumbers[0]
        }

        contactR.uid = Utils.createUid()
        contactR.type = popContactR.TYPE
        contactR.isLocal = true

        // The write is asynchronous, so the contact may not be committed yet when this method
        // returns. Callers get and use the unmanaged object.
        POPRealmManager.getRealm().executeTransactionAsync { it.copyToRealmOrUpdate(contactR) }

        popContactR.contact = contactR

        return contactR
    }

    /**
     * The !! makes a null from createRoom throw NullPointerException instead of returning null.
     */
    private fun findOrGetRoom( contactR: ContactR ) : RoomR  {
        var roomR = Companion.getInstance(context).getRoom(contactR)
        if (roomR == null) {
            // création d'un roomR adhoc entre le user loggué et le contactR
            val contacts = arrayListOf<ContactR>(contactR)
            roomR = Companion.getInstance(context).createRoom("", contacts, arrayListOf(), isInvite = false)!!
        }

        return roomR
    }

    /**
     * The filters apply to any linked topic or session, not the same one. A room matches if some
     * session is ready and some topic has is_deleted false. No sort is applied.
     */
    fun getRoomsWithSessionReady() : RealmResults<RoomR> {
        val query = POPRealmManager.getRealm().where(RoomR::class.java)
        query.equalTo("topics.sessions.isSessionReady", true)
        query.equalTo("topics.is_deleted",false)
        query.notEqualTo("serverUid", "popshots")
        query.isNotEmpty("contacts")
        query.distinct("uid")
        return query.findAll()
    }

    fun getRoom(id: String, realm: Realm): RoomR? {
        return RoomR.findInDb(id, realm)
    }

    fun getRoom(id: String): RoomR? {
        return getRoom(id, POPRealmManager.getRealm())
    }

    /**
     * Looks for a direct room that has the contact as a member, then one that has it as a guest. A
     * contact without a uid gives null.
     */
    fun getRoom(contact: ContactR): RoomR? {
        val uid = contact.uid
        if (uid != null) {
            var roomR = POPRealmManager.getRealm().where(RoomR::class.java)
                .equalTo("contacts.uid", uid)
                .equalTo("isDirect", true)
                .findFirst()
            if (roomR == null) {
                roomR = POPRealmManager.getRealm().where(RoomR::class.java)
                    .equalTo("guests.uid", uid)
                    .equalTo("isDirect", true)
                    .findFirst()
            }
            return roomR
        }
        return null
    }

    /**
     * Returns at once. The coroutine reports the result, possibly null, through completion.
     */
    fun getRoomInvitationDop(roomUid: String, completion: (dop : String?) -> Unit) {
        GlobalScope.launch(Dispatchers.Default) {
            getRoomInvitationDopCoroutine(roomUid, completion)
        }
    }

    /**
     * findAll does not return null, so an empty result becomes a new ArrayList. Otherwise the live
     * results are returned typed as List.
     */
    fun getRooms(realm: Realm): List<RoomR> {
        val query = realm.where(RoomR::class.java)
        val list = query.findAll()
        return if (list.isNullOrEmpty()) {
            ArrayList()
        } else {
            list
        }
    }

    /**
     * Rooms with at least one ready session, newest mtime first.
     */
    fun getRoomsOnlyOrdered(realm: Realm): RealmResults<RoomR> {
        val query1 = realm.where(RoomR::class.java)
        query1.equalTo("topics.sessions.isSessionReady", true)
        query1.sort("mtime", Sort.DESCENDING)
        return query1.findAll()
    }

    fun getRoomsOnlyOrderedWithoutIsReady(realm: Realm): RealmResults<RoomR> {
        val query1 = realm.where(RoomR::class.java)
        query1.sort("mtime", Sort.DESCENDING)
        return query1.findAll()
    }

    /**
     * Only serverUid strings are copied out, so the list stays valid after the use block closes
     * the realm. Rooms that are blocked, locked or have no serverUid are left out. The personal
     * room is locked, so it never appears.
     */
    fun getUnblockedRoomsServerUid(): ArrayList<String> {
        val serverUids = ArrayList<String>()
        Realm.getDefaultInstance().use { realm ->
            getRooms(realm)
                .filter { !it.isBlockedRoom() && !it.isLocked }
                .forEach { room ->
                    room.serverUid?.let { serverUids.add(it) }
                }
        }
        return serverUids
    }

    fun hasRoom() : Boolean {
        return getAllRoomsWithEmptyContacts().size>0
    }

    /**
     * Finds the personal room by its fixed serverUid, or creates it with the name "Personal" on
     * first use.
     */
    fun initOrGetPOPShotsRoom() : RoomR? {
        var result = POPRealmManager.getRealm().where(RoomR::class.java)
            .equalTo("serverUid", "popshots")
            .findFirst()
        if (result == null) {
            result = createPopShotsRoom("Personal")
        }
        return result
    }

    /**
     * serverUid and isLocked are set before the copy, so the stored room already carries them.
     */
    private fun createPopShotsRoom(roomName : String): RoomR? {
        val roomR = RoomR.initLocalRoom(roomName, arrayListOf(), arrayListOf(), isInvite = false, context)
        roomR?.let {
            it.serverUid = "popshots"
            it.isLocked = true
            Realm.getDefaultInstance().use { db ->
                if (db.isInTransaction)
                    db.copyToRealmOrUpdate(roomR)
                else
                    db.executeTransaction { realm -> realm.copyToRealmOrUpdate(roomR) }
            }
        }
        return roomR
    }

    /**
     * Records the tap time that shouldDisplayInvitationBanner compares with its cutoff.
     */
    fun invitationBannerUsed() {
        POPSharedPreferencesManager.lastTapOnInvitationBanner = Date()
    }

    /**
     * All conditions must hold: the variation allows the banner; no room has a session with
     * is_owner false; the last group was created before the cutoff; and the banner was never
     * tapped or was last tapped before the cutoff.
     */
    fun shouldDisplayInvitationBanner(): Boolean {
        if (!POPVariationManager.getInstance(context).shouldDisplayInvitationBanner())
            return false

        val activeCount = Realm.getDefaultInstance().use { realm ->
            val query = realm.where(RoomR::class.java)
            query.equalTo("topics.sessions.is_owner", false)
            query.count()
        }
        if (activeCount == 0L) {
            val lastCreatedGroup = getLastCreatedGroup()
            if (lastCreatedGroup != null) {
                // The cutoff is 24 hours ago, or 5 minutes ago when forceDefaultVariation is set.
                // For example, a group created 30 hours ago with the last tap 10 hours ago gives
                // false, and with the last tap 2 days ago gives true.
                val calendar24hAgo = Calendar.getInstance()
                calendar24hAgo.time = Date()
                if (BuildConfig.forceDefaultVariation)
                    calendar24hAgo.add(Calendar.MINUTE, -5)
                else
                    calendar24hAgo.add(Calendar.DATE, -1)
                val ctime = lastCreatedGroup.ctime
                if (ctime != null && ctime.before(calendar24hAgo.time)) {
                    val lastTapOnInvitationBanner = POPSharedPreferencesManager.lastTapOnInvitationBanner
                    if (lastTapOnInvitationBanner == null || lastTapOnInvitationBanner.before(calendar24hAgo.time))
                        return true
                }
            }
        }
        return false
    }

    /**
     * The leave, mute, unmute, block, unblock, delete and update methods below return at once.
     * Each one passes its work and completion to a helper coroutine. The Body helpers receive this
     * manager explicitly.
     */
    fun leave(roomUid: String, completion: (isLeavingSucceeded: Boolean) -> Unit) {
        GlobalScope.launch(Dispatchers.Default) {
            leaveCoroutine(roomUid, completion)
        }
    }

    fun markAsBlocked(roomUid: String, completion: () -> Unit) {
        GlobalScope.launch(Dispatchers.Default) {
            markAsBlockedBody(this@POPRoomManager, roomUid, completion)
        }
    }

    /**
     * With the default deleteObject false, the flag is passed through unchanged to
     * markAsDeletedBody.
     */
    fun markAsDeleted(roomUid: String, deleteObject : Boolean = false, completion: () -> Unit) {
        GlobalScope.launch(Dispatchers.Default) {
            markAsDeletedBody(this@POPRoomManager, roomUid, deleteObject, completion)
        }
    }

    fun markAsMuted(roomUid: String, completion: (isMutingSucceeded: Boolean) -> Unit) {
        GlobalScope.launch(Dispatchers.Default) {
            markAsMutedCoroutine(roomUid, completion)
        }
    }

    fun markAsUnblocked(roomUid: String, completion: () -> Unit) {
        GlobalScope.launch(Dispatchers.Default) {
            markAsUnblockedCoroutine(roomUid, completion)
        }
    }

    fun markAsUnmuted(roomUid: String, completion: (isUnmutingSucceeded: Boolean) -> Unit) {
        GlobalScope.launch(Dispatchers.Default) {
            markAsUnmutedCoroutine(roomUid, completion)
        }
    }

    fun updateRoom(roomUid: String, name: String, completion: (isUpdateSucceeded: Boolean) -> Unit) {
        GlobalScope.launch(Dispatchers.Default) {
            updateRoomCoroutine(this@POPRoomManager, roomUid, name, completion)
        }
    }

    /**
     * A save point of 0 is ignored. A missing room is ignored too. The caller supplies the realm
     * the room is read and changed on.
     */
    fun updateSavePoint(roomUid: String, newSavePoint: Int, realm: Realm) {
        if (newSavePoint == 0)
            return
        val roomR = getRoom(roomUid, realm)
        roomR?.save_point = newSavePoint
    }


    /**
     * The roomUid argument is matched against both the local uid and the serverUid. The room
     * counts as active when any of its sessions has is_owner false.
     */
    fun roomIsActive(roomUid: String): Boolean {
        val realm = Realm.getDefaultInstance()
        val query = realm.where(SessionR::class.java)
        query.beginGroup()
        query.equalTo("topic.room.uid", roomUid)
        query.or()
        query.equalTo("topic.room.serverUid", roomUid)
        query.endGroup()
        query.equalTo("is_owner", false)

        val isActive = query.count() > 0
        realm.close()
        return isActive
    }

    /**
     * The image is first copied to a new temp file and processed there, so the source Uri is never
     * modified. A copy result of 0 or less, or a failed optimization, deletes the temp file. On
     * success the file is left for the upload path.
     */
    fun savePhotoAndUpload(uri: Uri, contentResolver: ContentResolver, roomUId: String, completion: () -> Unit) {
        val destination = createTmpImageFile()
        if (POPAuthManager.getInstance(context).copyToLocalFile(destination, uri) > 0) {
            if (optimizeRoomPhoto(uri, contentResolver, destination.absolutePath))
                performSavePhotoAndUpload(destination.absolutePath, roomUId, completion)
            else
                FileUtils.getInstance(context).deleteFile(destination.absolutePath)
        } else
            FileUtils.getInstance(context).deleteFile(destination.absolutePath)
    }

    /**
     * Processes the file at path in place, overwriting it with the re-encoded JPEG. Nothing is
     * uploaded if optimization returns false.
     */
    @Throws(IOException::class)
    fun savePhotoAndUpload(path: String, roomUId: String, completion: () -> Unit) {
        if (optimizeRoomPhoto(path))
            performSavePhotoAndUpload(path, roomUId, completion)
    }

    /**
     * The name has one-second resolution, so two calls in the same second get the same file. If
     * externalCacheDir is null, java.io.File treats the name as a relative path.
     */
    fun createTmpImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        return File(context.externalCacheDir,"tmp_$timeStamp.jpg")
    }

    private fun optimizeRoomPhoto(source: Uri, contentResolver: ContentResolver, destination: String): Boolean {
        // The source was copied to destination, which is the file processed; the source's
        // MediaStore path, which Android 10 and later no longer give, is not needed.
        return try {
            optimizeRoomPhoto(destination)
        } catch (ignore: Exception) {
            false
        }
    }

    @Throws(IOException::class)
    private fun optimizeRoomPhoto(source: String): Boolean {
        val optimizedBitmap = scaleAndRotateRoomPhoto(source)
        return if (optimizedBitmap != null) {
            compressRoomPhoto(optimizedBitmap, source)
        } else false
    }

    @Throws(IOException::class)
    private fun scaleAndRotateRoomPhoto(sourcePath: String): Bitmap? {
        val decodedBitmap = decodeRoomPhoto(sourcePath)
        if (decodedBitmap != null) {
            val scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap, 400, Math.round(400 / (decodedBitmap.width.toFloat() / decodedBitmap.height.toFloat())), false)
            val rotatedBitmap = ImageUtils.rotateImage(scaledBitmap, sourcePath)
            // Once rotateImage has returned, the scaled bitmap is recycled and only the rotated
            // one is handed on.
            scaledBitmap.recycle()
            return rotatedBitmap
        }
        return null
    }

    /**
     * RGB_565 uses two bytes per pixel and has no alpha channel. decodeFile returns null when the
     * file cannot be decoded.
     */
    private fun decodeRoomPhoto(path: String): Bitmap? {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = false
            inPreferredConfig = Bitmap.Config.RGB_565
        }

        return BitmapFactory.decodeFile(path, options)
    }

    /**
     * Re-encodes at JPEG quality 100 over the path it was read from, then recycles the bitmap. Any
     * exception gives false.
     */
    private fun compressRoomPhoto(bitmap: Bitmap, path: String): Boolean {
        return try {
            val file = File(path)
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }
            bitmap.recycle()
            true
        } catch (ignore: Exception) {
            false
        }
    }

    private fun performSavePhotoAndUpload(roomPhotoFilePath: String, roomUId: String, completion: () -> Unit) {
        try {
            val file = File(roomPhotoFilePath)
            // Any cached image under this room uid is removed before the new file is written, so
            // the cache holds only the new photo.
            if (ImageLoader.isImageForKeyAvailable(roomUId))
                ImageLoader.removeItemFromCache(roomUId)
            ImageLoader.writeToCache(file, roomUId)
            // completion only runs from the invalidate callback, which then uploads the photo. If
            // a NullPointerException is thrown, it is swallowed and completion is never called.
            ImageLoader.invalidateCache(roomUId, PerformSavePhotoAndUploadCallback(this, completion, roomPhotoFilePath, roomUId))
        } catch (ignore: NullPointerException) {
        }
    }

    /**
     * Writes synchronously on the shared realm. Unlike createRoom, it does not check for an open
     * transaction first.
     */
    private fun saveRoom(room: RoomR) {
        POPRealmManager.getRealm().executeTransaction { it.copyToRealmOrUpdate(room) }
    }

    /**
     * Instances come from getInstance(context); the constructor is internal only for
     * POPRoomManagerFactory.
     */
    companion object : SingletonHolder<POPRoomManager, Context>(::POPRoomManager)

}
