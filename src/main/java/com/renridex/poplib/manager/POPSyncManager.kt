/*
 * Applies server sync payloads to the local Realm database and schedules per-account, per-room and
 * per-topic sync requests. syncAccount, syncRoom and syncTopic compare a requested save point with
 * local state. Each one then finishes, retries later on an RxJava timer on the network scheduler,
 * or hands the work to a request handler. dateLastRoomSync and dateLastTopicSync keep a SyncInfo
 * per uid; it merges repeated requests and holds back a new start within a second of the last one.
 * The parse methods read the "add", "upd" and "rem" JSON arrays and write contacts, rooms, topics
 * and posts inside Realm transactions. syncAll starts the chain from rejoinResult, and the
 * onLogout, sessionViewed and sessionDelivered callbacks let callers react to sync events.
 */
package com.renridex.poplib.manager

import android.annotation.SuppressLint
import android.content.Context
import com.renridex.poplib.POPLib
import com.renridex.poplib.helpers.DateUtils
import com.renridex.poplib.helpers.POPSchedulers
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.model.realmPersisted.ContactR
import com.renridex.poplib.model.realmPersisted.ContactStatus
import com.renridex.poplib.model.realmPersisted.DownloadR
import com.renridex.poplib.model.realmPersisted.PopContextR
import com.renridex.poplib.model.realmPersisted.PovR
import com.renridex.poplib.model.realmPersisted.RoomR
import com.renridex.poplib.model.realmPersisted.SessionR
import com.renridex.poplib.model.realmPersisted.SessionStatus
import com.renridex.poplib.model.realmPersisted.TopicR
import com.google.firebase.perf.FirebasePerformance
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.realm.Realm
import io.realm.internal.Keep
import io.realm.internal.KeepMember
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Hashtable
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * This Class takes carres of the Sync process amongst others (i.e. parsing a room JSON etc).
 */
@Keep
@KeepMember
class POPSyncManager internal constructor(val context: Context
) {

    /**
     * Per room uid: when the last sync started, the highest save point still waiting, and whether
     * a delay timer is pending. syncRoom reads and writes it both from callers and from its own
     * timer callbacks on the network scheduler.
     */
    private var dateLastRoomSync: HashMap<String, SyncInfo> = hashMapOf()
    /**
     * The same per-uid bookkeeping for topics, used by syncTopic. It is internal, so code
     * elsewhere in the module can reach it.
     */
    internal var dateLastTopicSync: Hashtable<String, SyncInfo> = Hashtable()
    @Volatile
    internal var isAccSyncRunning: Boolean = false
    private var TAG = POPSyncManager::class.java.simpleName
    /**
     * Cleared by syncAll when there is no rejoinResult to sync from.
     */
    var isWaitingForSyncAll = false

    /**
     * syncAll reads this. Nothing is synced there while it is null.
     */
    var rejoinResult: JSONObject? = null

    /**
     * Invoked when the account sync removes the user's own contact. When it is null,
     * parseAccountSync falls back to POPLib logout.
     */
    var onLogout: (() -> Unit)? = null

    /**
     * Receives the value parseSessionView returns, which is the payload's session_uid.
     */
    var sessionViewed: ((String) -> Unit)? = null
    /**
     * Receives the value parseSessionReceived returns, which is the payload's session_uid.
     */
    var sessionDelivered: ((String) -> Unit)? = null

    /**
     * The values the network and timer observables pass on, unchanged.
     */
    private val executeSyncRoomMapper = Function<String, String> { it }
    private val executeSyncTopicMapper = Function<String, String> { it }
    private val syncAccountRetryMapper = Function<Long, Long> { it }
    private val syncRoomRetryMapper = Function<Long, Long> { it }
    private val syncRoomDelayMapper = Function<Long, Long> { it }
    private val syncRoomInitMapper = Function<Long, Long> { it }
    private val syncTopicRetryMapper = Function<Long, Long> { it }
    private val syncTopicDelayMapper = Function<Long, Long> { it }
    private val syncTopicInitMapper = Function<Long, Long> { it }

    /**
     * Decides whether a room needs a network sync. The counter goes up first, and every branch
     * that does not subscribe SyncRoomRequestHandler lowers it again at once. Only a started
     * request leaves it raised.
     */
    private fun executeSyncRoom(latestSavePoint: Int, key: String) {
        val syncCounter = SyncCounter
        // an added sync task is counted as running until it finishes
        syncCounter.count.incrementAndGet()

        // The Realm is closed as soon as the lookup ends. The request handler gets the key and the
        // save points, not the RoomR object.
        Realm.getDefaultInstance().use { realm ->
            val room = RoomR.findInDb(key, realm)
            if (room != null) {
                val roomSavePoint = room.save_point
                // Skips the request when the local save point already reaches the target.
                // Int.MAX_VALUE bypasses the check and forces a sync, and a save point of 0 always
                // syncs. Example: target 12 with room 12 skips, while target 12 with room 0 syncs.
                if (latestSavePoint != Int.MAX_VALUE && roomSavePoint >= latestSavePoint && roomSavePoint != 0) {
                    // Sync Room - No Sync Room Nothing to Sync
                    syncCounter.count.decrementAndGet()
                } else {
                    // Blocked or left rooms are never fetched, even when they are behind.
                    if (room.isBlockedRoom() || room.hasLeft()) {
                        // no sync room for this room because it is blocked or left
                        syncCounter.count.decrementAndGet()
                    } else {
                        // The empty string only serves as a trigger to move the work onto the
                        // network scheduler. The handler receives the room's save point boxed in a
                        // Ref.IntRef.
                        Observable.just("")
                                .subscribeOn(POPSchedulers.networkSch())
                                .map(executeSyncRoomMapper)
                                .subscribe(SyncRoomRequestHandler(Ref.IntRef().apply { element = roomSavePoint }, this, key, latestSavePoint))
                    }
                }
            } else {
                // no room to sync, so no network work is started
                syncCounter.count.decrementAndGet()
            }
        }
    }

    /**
     * The subscription is not kept, hence the suppression. Unlike executeSyncRoom, this path does
     * not touch SyncCounter.
     */
    @SuppressLint("CheckResult")
    private fun executeSyncTopic(latestSavePoint: Int, key: String) {
        Realm.getDefaultInstance().use { realm ->
            val topic = TopicR.findInDb(key, realm)
            if (topic != null) {
                val topicSavePoint = topic.save_point
                // Example: target 7 with topic 9 does nothing. Topic 0 syncs whatever the target
                // is.
                if (topicSavePoint >= latestSavePoint && topicSavePoint != 0) {
                    // Sync Topic - No Sync Topic Nothing to Sync
                } else {
                    // The parent room is the first entry of topic.room. With no room, no
                    // serverUid, or a blocked room, nothing is requested and nothing is reported.
                    val roomR = topic.room?.first()
                    roomR?.let { roomRealmObject ->
                        if (roomRealmObject.serverUid != null) {
                            if (!roomRealmObject.isBlockedRoom()) {
                                // The topic uid flows unchanged through the identity mapper to
                                // SyncTopicRequestHandler.
                                Observable.just(key)
                                        .subscribeOn(POPSchedulers.networkSch())
                                        .map(executeSyncTopicMapper)
                                        .subscribe(SyncTopicRequestHandler(Ref.IntRef().apply { element = topicSavePoint }, this, key, latestSavePoint))
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Returns true when any processed entry has is_me set. Entries in "add" and "upd" are written
     * as contacts, and entries in "rem" are deleted together with their room and its topics. All
     * of this happens in one Realm transaction.
     */
    @Throws(JSONException::class)
    fun parseAccountSync(savedObject: JSONObject): Boolean {

        // The trace is stopped on both exits: in the catch before rethrowing, or at the end.
        val trace = FirebasePerformance.startTrace("parseAccountSync|POPSyncManager")

        var isSyncMe = false
        val contactsAdd = savedObject.optJSONArray("add")
        val contactsUpdate = savedObject.optJSONArray("upd")
        val contactsRemove = savedObject.optJSONArray("rem")

        // When none of the three arrays is present, no Realm is opened and the method returns
        // false.
        if (contactsAdd != null || contactsUpdate != null || contactsRemove != null) {

            val debugStr = "Acc sync = " + savedObject.toString(2)

            // One timestamp, stamped as sync_at on every contact written from this payload.
            val atTime = System.currentTimeMillis()
            val realm = Realm.getDefaultInstance()
            try {
                // Because this is a single transaction, an exception thrown inside it cancels
                // every write from this payload.
                realm.executeTransaction {

                    // Declared locally so it can use the transaction's realm and the manager's
                    // context. An entry without a "contact" object is ignored.
                    fun saveContactToDb(savedObject: JSONObject, atTime: Long, realm: Realm) {

                        val refContactUid = savedObject.optString("uid")
                        val refContactObject = savedObject.optJSONObject("contact")

                        if (refContactObject != null) {

                            // The callback receives the ContactR that initOrGetExistingEntity
                            // yields and sets the sync fields on it.
                            ContactR.initOrGetExistingEntity(refContactObject, realm, context, { contactR ->
                                contactR.sync_at = (atTime)
                                // The user's own record never goes through here, because is_me
                                // entries take their own branches below.
                                contactR.is_me = false

                                // A status of room or room_closed unblocks the contact, and any
                                // other value blocks it. optInt reads a missing status as 0, which
                                // blocks the contact unless 0 equals one of those two values.
                                val refStatus = savedObject.optInt("status")
                                if (refStatus == ContactStatus.room.value || refStatus == ContactStatus.room_closed.value) {
                                    PopContactManager.getInstance(context).removeBlockedContact(refContactUid)
                                } else {
                                    // means contact is blocked
                                    PopContactManager.getInstance(context).addBlockedContact(refContactUid)
                                }

                                // When a room object is present, it is linked to the contact and
                                // the contact is checked for pubsub registration.
                                val roomObject = savedObject.optJSONObject("room")
                                roomObject?.let {

                                    RoomR.initOrGetExistingEntity(it, true, realm, {
                                        contactR.room = it
                                        POPPubSubManager.getInstance(context).checkContactRegistered(contactR, 0)

                                        // add it to the rooms for pubsub updates
                                    })
                                }
                            })
                        }
                    }

                    // In "add", the user's own entry updates the user's details and topics, and
                    // every other entry is saved as a contact.
                    if (contactsAdd != null) {
                        val contactsAddLength = contactsAdd.length()
                        for (i1 in 0 until contactsAddLength) {
                            val objContactRoom = contactsAdd.getJSONObject(i1)
                            val isMe = objContactRoom.optBoolean("is_me")
                            if (isMe) {
                                isSyncMe = true
                                val jsonRoom = objContactRoom.optJSONObject("room")
                                if (jsonRoom != null) {
                                    // Runs inside the same transaction, using the transaction's
                                    // realm `it`.
                                    POPAuthManager.getInstance(context).updateMyDetails(jsonRoom, atTime, it)
                                }
                                val topics = objContactRoom.optJSONArray("topic")
                                if (topics != null) {
                                    val topicLength = topics.length()
                                    for (i2 in 0 until topicLength) {
                                        val jsonTopic = topics.getJSONObject(i2)
                                        // Own topics are created with an empty room uid.
                                        jsonTopic?.let { topicJson ->
                                            TopicR.initTopic(topicJson, "", it, context)
                                        }
                                    }
                                }
                            } else {
                                saveContactToDb(objContactRoom, atTime, it)
                            }
                        }
                    }
                    // An is_me entry in "upd" throws. That cancels the whole transaction and the
                    // exception leaves parseAccountSync, so the method returns nothing for this
                    // payload.
                    if (contactsUpdate != null) {
                        val contactsUpdateLength = contactsUpdate.length()
                        for (i1 in 0 until contactsUpdateLength) {
                            val objContactRoom = contactsUpdate.getJSONObject(i1)
                            val isMe = objContactRoom.optBoolean("is_me")
                            if (isMe) {
                                isSyncMe = true
                                throw Exception("My contact found in 'upd' array")
                            } else {
                                saveContactToDb(objContactRoom, atTime, it)
                            }
                        }
                    }
                    // In "rem", the user's own entry triggers a logout. Any other entry deletes
                    // the contact, its room and that room's topics.
                    if (contactsRemove != null) {
                        val contactsRemoveLength = contactsRemove.length()
                        for (i1 in 0 until contactsRemoveLength) {

                            val objContactRoom = contactsRemove.getJSONObject(i1)
                            val isMe = objContactRoom.optBoolean("is_me")
                            if (isMe) {
                                isSyncMe = true
                                // A caller-supplied handler takes precedence over the library's
                                // own logout.
                                if (onLogout != null) {
                                    onLogout?.invoke()
                                } else {
                                    POPLib.getInstance(context)?.logout(null)
                                }
                            } else {
                                val refUid = objContactRoom.optString("uid")
                                val contact = ContactR.findInDb(refUid, it)

                                contact?.let { contactR ->
                                    val room = contactR.room
                                    room?.let {
                                        // The topics are deleted before their room, while the
                                        // room's topic list can still be read.
                                        val topics = room.topics
                                        topics?.let {
                                            val iterator = topics.iterator()
                                            while (iterator.hasNext()) {
                                                val userTopic = iterator.next()
                                                userTopic.deleteFromRealm()
                                            }
                                        }
                                        // The room goes before the contact, because it was reached
                                        // through contactR.room.
                                        room.deleteFromRealm()
                                    }
                                    contactR.deleteFromRealm()
                                }

                            }
                        }
                    }
                }
            } catch (e: Exception) {
                trace.stop()
                throw e
            } finally {
                // Closes the Realm on both the success path and the failure path.
                realm.close()
            }
        }
        trace.stop()
        return isSyncMe
    }


    /**
     * Ignores JSON without a uid. With isAdded, a room the user had left is rejoined by clearing
     * left_at, and it is registered for pubsub when it is not blocked and has a serverUid.
     * Otherwise the room is only stored or updated.
     */
    fun parseRoomJson(jsonRoom: JSONObject, realm: Realm, isAdded: Boolean = false) {

        val refUid = jsonRoom.optString("uid")
        // optString returns "" for a missing uid, and isNullOrBlank rejects that.
        if (!refUid.isNullOrBlank()) {

            if (isAdded) {
                RoomR.initOrGetExistingEntity(jsonRoom, true, realm, {
                    if (it.hasLeft()) {
                        it.left_at = null
                    }

                    if (!it.isBlockedRoom() && it.serverUid != null) {
                        POPPubSubManager.getInstance(context).checkRoomRegistered(it.serverUid!!, 0)
                    }
                })
            } else {
                RoomR.initOrGetExistingEntity(jsonRoom, false, realm, {})
            }
        }
    }

    /**
     * Applies one room's contributor changes and its new save point in a single transaction. It
     * returns the server uids of the topics created from "add".
     */
    fun parseRoomSync(jsonRoomArray: JSONObject, recSavePoint: Int): ArrayList<String> {

        val trace = FirebasePerformance.startTrace("parseRoomSync|POPSyncManager")

        val newTopicsArray = ArrayList<String>()
        val refUid = jsonRoomArray.optString("uid")

        // A blank uid writes nothing and returns an empty list.
        if (!refUid.isNullOrBlank()) {
            val realm = Realm.getDefaultInstance()
            realm.executeTransaction {

                // An "add" entry may carry a topic, a contributor, or both. Topics are parsed at
                // once, while contributor uids are collected for one addContributors call.
                val addContributors = jsonRoomArray.optJSONArray("add")
                if (addContributors != null) {
                    val contactsToAdd = ArrayList<String>()
                    val addContributorsLength = addContributors.length()
                    for (i in 0 until addContributorsLength) {
                        val jsonTopic = addContributors.getJSONObject(i).optJSONObject("topic")
                        if (jsonTopic != null) {
                            val newTopic = parseTopic(jsonTopic, refUid, it, context)
                            // Topics without a uidServer are stored but not returned.
                            if (newTopic.uidServer != null) {
                                newTopicsArray.add(newTopic.uidServer!!)
                            }
                        }
                        val jsonContact = addContributors.getJSONObject(i).optJSONObject("contributor")
                        // This is null only when the entry has no contributor object. A
                        // contributor with no uid adds an empty string.
                        val refContactUid = jsonContact?.optString("uid")
                        if (refContactUid != null) {
                            contactsToAdd.add(refContactUid)
                        }
                    }

                    // now that each topic has been parsed, lets add the contacts
                    if (contactsToAdd.isNotEmpty()) {
                        // If the room is not in the database, the collected contributors are
                        // dropped.
                        val roomObj = RoomR.findInDb(refUid, it)
                        roomObj?.addContributors(contactsToAdd, it, context)
                    }
                }

                val removeContributors = jsonRoomArray.optJSONArray("rem")
                if (removeContributors != null) {
                    val contactsToRemove = ArrayList<String>()
                    val topicsToRemove = ArrayList<String>()
                    val removeContributorsLength = removeContributors.length()
                    for (i in 0 until removeContributorsLength) {
                        // The contributor object is checked first, although the variable is named
                        // jsonTopic. Only entries without a contributor are read for a topic uid.
                        val jsonTopic = removeContributors.getJSONObject(i).optJSONObject("contributor")
                        val refContactUid = jsonTopic?.optString("uid")
                        if (refContactUid != null) {
                            contactsToRemove.add(refContactUid)
                        } else {
                            val jsonContact = removeContributors.getJSONObject(i).optJSONObject("topic")
                            val refTopicUid = jsonContact?.optString("uid")
                            if (refTopicUid != null) {
                                topicsToRemove.add(refTopicUid)
                            }
                        }
                    }

                    if (contactsToRemove.isNotEmpty() || topicsToRemove.isNotEmpty()) {
                        // One lookup serves both removals. A missing room skips both.
                        val roomObj = RoomR.findInDb(refUid, it)
                        roomObj?.removeContributors(contactsToRemove, it)
                        roomObj?.removeTopics(topicsToRemove, it)
                    }
                }
                // finally update the room sync with the correct save point
                POPRoomManager.getInstance(context).updateSavePoint(refUid, recSavePoint, it)
            }
            // Runs after executeTransaction returns.
            realm.close()
        }
        trace.stop()
        return newTopicsArray
    }

    /**
     * Forwards to TopicR.initTopic with the room uid and returns the resulting topic.
     */
    private fun parseTopic(jsonTopic: JSONObject, roomUid: String, realm: Realm, context: Context): TopicR {

        val topic = TopicR.initTopic(jsonTopic, roomUid, realm, context)

        return topic
    }

    /**
     * Resets the room's save_point to 0, so the next executeSyncRoom always fetches it. Example: a
     * room at 40 asked to sync to 40 would normally be skipped, and after this it syncs.
     */
    fun updateRoomOnDelete(json: JSONObject, realm: Realm) {
        val roomUid = json.optString("uid")
        // optString never returns null, so this block always runs. A missing uid becomes a lookup
        // of "".
        roomUid?.let {
            val room = RoomR.findInDb(roomUid, realm)
            room?.let {
                room.save_point = 0
                val cal = Calendar.getInstance()
                val now = cal.time
                val currentDb = 315360000000L
                // mtime is set to the current time minus the fixed millisecond offset currentDb.
                room.mtime = Date(now.time - currentDb)
            }
        }
    }

    /**
     * Only the "add" array is processed. Each entry is handled by the first key present, in the
     * order below, and `continue` stops there. An entry with two known keys is handled only for
     * the first one.
     */
    @KeepMember
    fun parseTopicSync(json: JSONObject, recSavePoint: Int) {
        val trace = FirebasePerformance.startTrace("parseTopicSync|POPSyncManager")
        val key = json.optString("uid")
        // A blank uid, or a payload with no "add" array, leaves the topic's save point unchanged.
        if (!key.isNullOrBlank()) {

            val addPost = json.optJSONArray("add")
            if (addPost != null) {
                val realm = Realm.getDefaultInstance()
                // The save point is written first, in the same transaction as the posts.
                realm.executeTransaction { w1 ->
                    POPTopicManager.getInstance(context).updateSavePoint(key, recSavePoint, w1)
                    val contextAddLength = addPost.length()
                    for (i2 in 0 until contextAddLength) {
                        val jsonContextImage = addPost.getJSONObject(i2).optJSONObject("context_image")
                        if (jsonContextImage != null) {
                            PopContextR.initPopContext(jsonContextImage, key, w1)
                            continue
                        }
                        val jsonDownload = addPost.getJSONObject(i2).optJSONObject("download")
                        if (jsonDownload != null) {
                            DownloadR.initDownload(jsonDownload, key, w1)
                            continue
                        }
                        val jsonPovImage = addPost.getJSONObject(i2).optJSONObject("pov_image")
                        if (jsonPovImage != null) {
                            // The topic is looked up again for each entry and may be null.
                            PovR.initPov(PovR.Image, jsonPovImage, TopicR.findInDb(key, w1), w1, context)
                            continue
                        }
                        val jsonPovWeb = addPost.getJSONObject(i2).optJSONObject("pov_web")
                        if (jsonPovWeb != null) {
                            PovR.initPov(PovR.Web, jsonPovWeb, TopicR.findInDb(key, w1), w1, context)
                            continue
                        }
                        val jsonSessionImage = addPost.getJSONObject(i2).optJSONObject("session_image")
                        if (jsonSessionImage != null) {

                            // A tracking_id that matches an existing session marks that session as
                            // sent. A blank or unknown id creates a new image session. Example:
                            // tracking_id "" always creates one.
                            val trackingId = jsonSessionImage.optString("tracking_id")

                            if (trackingId.isBlank() || SessionR.findInDb(trackingId, w1) == null) {
                                SessionR.initSessionImage(jsonSessionImage, w1, context, {})
                            } else {
                                // update the session
                                if (!trackingId.isBlank()) {
                                    val session = SessionR.findInDb(trackingId, w1)
                                    session?.status = SessionStatus.sent.name
                                }
                            }
                            continue
                        }
                        val jsonSessionWeb = addPost.getJSONObject(i2).optJSONObject("session_web")
                        if (jsonSessionWeb != null) {
                            // The same rule as for session_image, applied to web sessions.
                            val trackingId = jsonSessionWeb.optString("tracking_id")

                            if (trackingId.isBlank() || SessionR.findInDb(trackingId, w1) == null) {
                                SessionR.initSessionWeb(jsonSessionWeb, w1, context, {})
                            } else {
                                // update the session
                                if (!trackingId.isBlank()) {
                                    val session = SessionR.findInDb(trackingId, w1)
                                    session?.status = SessionStatus.sent.name
                                }
                            }
                            continue
                        }
                        val jsonSessionWebView = addPost.getJSONObject(i2).optJSONObject("session_web_view")
                        // Records the view and passes the value parseSessionView returns to
                        // sessionViewed.
                        if (jsonSessionWebView != null) {
                            val contactUid = parseSessionView(jsonSessionWebView, w1)
                            sessionViewed?.invoke(contactUid)
                            continue
                        }
                        val jsonSessionImageView = addPost.getJSONObject(i2).optJSONObject("session_image_view")
                        if (jsonSessionImageView != null) {
                            val contactUid = parseSessionView(jsonSessionImageView, w1)
                            sessionViewed?.invoke(contactUid)
                            continue
                        }
                        // The keys spelled "recieved" must match the payload exactly.
                        val jsonSessionWebReceived = addPost.getJSONObject(i2).optJSONObject("session_web_recieved")
                        if (jsonSessionWebReceived != null) {
                            val contactUid = parseSessionReceived(jsonSessionWebReceived, w1)
                            sessionDelivered?.invoke(contactUid)
                            continue
                        }
                        val jsonSessionImageReceived = addPost.getJSONObject(i2).optJSONObject("session_image_recieved")
                        if (jsonSessionImageReceived != null) {
                            val contactUid = parseSessionReceived(jsonSessionImageReceived, w1)
                            sessionDelivered?.invoke(contactUid)
                            continue
                        }
                    }
                }
                realm.close()
            }
        }
        trace.stop()
    }

    /**
     * Records owner_uid as a viewer when both uids are present and the session exists. It then
     * moves the mtime of the session's first topic, and of that topic's first room, forward to
     * ctime. It returns session_uid even when no session is found.
     */
    private fun parseSessionView(json: JSONObject, realm: Realm): String {
        val sessionUid = json.optString("session_uid")
        val contactUid = json.optString("owner_uid")

        val session = SessionR.findInDb(sessionUid, realm)
        val blankSession = sessionUid.isBlank()
        if (!blankSession && !contactUid.isNullOrBlank() && session!=null) {
            session.addContactView(contactUid, realm, context)
        }
        val timeStr = json.optString("ctime")
        if (!timeStr.isNullOrBlank()) {
            // An unparseable ctime returns early and leaves mtime untouched.
            val sessionDate = DateUtils.convertToDate(timeStr) ?: return sessionUid
            val timeStamp = java.sql.Date(sessionDate.time)
            // compare is null when there is no session, topic or mtime, and then nothing changes.
            // Only a stored time earlier than ctime is replaced, so mtime never moves backwards.
            val compare = session?.topic?.getOrNull(0)?.mtime?.compareTo(timeStamp)
            if (compare != null) {
                if (compare < 0) {
                    session?.topic?.getOrNull(0)?.mtime = timeStamp
                    session?.topic?.getOrNull(0)?.room?.get(0)?.mtime = timeStamp
                }
            }
        }
        return sessionUid
    }

    /**
     * Mirrors parseSessionView, but records a reception instead of a view.
     */
    private fun parseSessionReceived(json: JSONObject, realm: Realm): String {
        val sessionUid = json.optString("session_uid")
        val contactUid = json.optString("owner_uid")

        val session = SessionR.findInDb(sessionUid, realm)
        val blankSession = sessionUid.isBlank()
        if (!blankSession && !contactUid.isNullOrBlank() && session!=null) {
            session.addContactReception(contactUid, realm, context)
        }
        val timeStr = json.optString("ctime")
        if (!timeStr.isNullOrBlank()) {
            val sessionDate = DateUtils.convertToDate(timeStr) ?: return sessionUid
            val reception = java.sql.Date(sessionDate.time)
            val compare = session?.topic?.getOrNull(0)?.mtime?.compareTo(reception)
            if (compare != null) {
                if (compare < 0) {
                    session?.topic?.getOrNull(0)?.mtime = reception
                    session?.topic?.getOrNull(0)?.room?.get(0)?.mtime = reception
                }
            }
        }
        return sessionUid
    }

    /**
     * Clears the throttle tables and the account flag. Timers already scheduled still fire and
     * call syncRoom or syncTopic again, which create fresh entries.
     */
    fun reset() {
        dateLastRoomSync.clear()
        dateLastTopicSync.clear()
        isAccSyncRunning = false
    }

    /**
     * If the local account save point already reaches the target, completion runs at once on the
     * caller's thread. While another account sync runs, it re-checks every 1000 ms with no retry
     * cap. Otherwise it counts the sync and hands it to POPApiManager. Example: local 10 with
     * target 10 completes immediately.
     */
    fun syncAccount(latestSavePoint: Int, completion: () -> Unit) {

        val localSavePoint = POPAuthManager.getInstance(context).accountSavePoint
        if (localSavePoint >= latestSavePoint) {
            // Sync Account No Sync Account
            completion()
        } else if (isAccSyncRunning) {
            // sync will be called again later
            Observable.timer(1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(POPSchedulers.networkSch())
                    .map(syncAccountRetryMapper)
                    .subscribe({ syncAccount(latestSavePoint, completion) })
        } else {

            // Sync Account Sync Account to savePoint $latestSavePoint localSavePoint was $localSavePoint

            val syncCounter = SyncCounter
            // the running account sync is counted until it finishes
            syncCounter.count.incrementAndGet()

            // Set before the API call, so concurrent callers start polling instead of issuing a
            // second request.
            isAccSyncRunning = true
            POPApiManager.syncAccount(localSavePoint,
                    SyncAccountLambda(this, localSavePoint, completion))
        }
    }

    /**
     * Gives up once retryCounter exceeds 4. The first-call wait keeps the counter unchanged, while
     * the later waits add one, so at most five counted attempts follow.
     */
    fun syncRoom(latestSavePoint: Int, uid: String, retryCounter: Int = 0) {

        val date = Date()
        if (retryCounter > 4) {
            // SyncRoom for $uid ran out of retries.
            return
        }
        // An entry exists for every uid seen since the last reset, whether or not a request is
        // still in flight.
        val lastSync = dateLastRoomSync[uid]

        if (lastSync != null) {
            // there is a sync already running
            val tempVal = lastSync.savePoint
            // Keeps the highest save point requested so far. Example: stored 8 with request 5 uses
            // 8. Int.MAX_VALUE is used for this run but never stored.
            val localSavePoint = Math.max(latestSavePoint, tempVal ?: 0)
            if (localSavePoint != Int.MAX_VALUE) {
                dateLastRoomSync[uid]?.savePoint = localSavePoint
            }

            Realm.getDefaultInstance().use { realm ->
                val room = RoomR.findInDb(uid, realm)
                if (room == null) {
                    // isTimerRunning keeps one pending timer per uid. Calls that arrive meanwhile
                    // only raise the stored save point. The retry passes the original value, but
                    // the merge at the top brings back the highest one. Each retry counts towards
                    // the cap.
                    if (!lastSync.isTimerRunning) {
                        dateLastRoomSync[uid]?.isTimerRunning = true
                        Observable.timer(500, TimeUnit.MILLISECONDS)
                                .subscribeOn(POPSchedulers.networkSch())
                                .map(syncRoomRetryMapper)
                                .subscribe({
                                    dateLastRoomSync[uid]?.isTimerRunning = false
                                    syncRoom(latestSavePoint, uid, retryCounter + 1)
                                })
                    }
                } else if (lastSync.date != null && (lastSync.date!!.time + 1000) >= date.time) {
                    if (!lastSync.isTimerRunning) {
                        dateLastRoomSync[uid]?.isTimerRunning = true
                        Observable.timer(500, TimeUnit.MILLISECONDS)
                                .subscribeOn(POPSchedulers.networkSch())
                                .map(syncRoomDelayMapper)
                                .subscribe({
                                    dateLastRoomSync[uid]?.isTimerRunning = false
                                    syncRoom(localSavePoint, uid, retryCounter + 1)
                                })
                    }
                } else {
                    // Runs now, records the start time and clears the timer flag. A forced
                    // Int.MAX_VALUE run also clears the stored save point.
                    executeSyncRoom(localSavePoint, uid)
                    if (localSavePoint == Int.MAX_VALUE) {
                        dateLastRoomSync[uid]?.savePoint = null
                    }
                    dateLastRoomSync[uid]?.date = date
                    dateLastRoomSync[uid]?.isTimerRunning = false
                }
            }
        } else {

            // First request for this uid. If the room is not stored yet, an entry with a pending
            // timer is created and the call repeats after 500 ms without counting a retry.
            // Otherwise the start is recorded and the sync runs.
            Realm.getDefaultInstance().use { realm ->
                val room = RoomR.findInDb(uid, realm)
                if (room == null) {

                    dateLastRoomSync[uid] = SyncInfo(null, latestSavePoint, true)
                    Observable.timer(500, TimeUnit.MILLISECONDS)
                            .subscribeOn(POPSchedulers.networkSch())
                            .map(syncRoomInitMapper)
                            .subscribe({
                                dateLastRoomSync[uid]?.isTimerRunning = false
                                syncRoom(latestSavePoint, uid, retryCounter)
                            })
                } else {

                    dateLastRoomSync[uid] = SyncInfo(date, null, false)
                    // sync the posts of this room because there is no sync in progress
                    executeSyncRoom(latestSavePoint, uid)
                }
            }
        }
    }

    /**
     * Works like syncRoom, but with 700 ms timers and a cap of 15 retries. The timer subscribers
     * are SyncTopicRetryTimerFired and SyncTopicTimerFired, which receive the entry, both save
     * points, the uid, the counter and the start date.
     */
    fun syncTopic(latestSavePoint: Int, uid: String, retryCounter: Int = 0) {
        val date = Date()
        if (retryCounter > 15) {
            // Sync topic for $uid ran out of retries
            return
        }
        val lastSync = dateLastTopicSync[uid]

        if (lastSync != null) {
            // there is a sync already running

            val tempVal = lastSync.savePoint
            // Keeps the highest requested save point, and never stores Int.MAX_VALUE.
            val localSavePoint = Math.max(latestSavePoint, tempVal ?: 0)

            if (localSavePoint != Int.MAX_VALUE) {
                dateLastTopicSync[uid]?.savePoint = localSavePoint
            }
            Realm.getDefaultInstance().use { realm ->
                val topic = TopicR.findInDb(uid, realm)
                // A missing topic schedules at most one pending timer per uid.
                if (topic == null) {
                    if (!lastSync.isTimerRunning) {
                        dateLastTopicSync[uid]?.isTimerRunning = true
                        Observable.timer(700, TimeUnit.MILLISECONDS)
                                .subscribeOn(POPSchedulers.networkSch())
                                .map(syncTopicRetryMapper)
                                .subscribe(SyncTopicRetryTimerFired(lastSync, localSavePoint, this, latestSavePoint, uid, retryCounter, date))
                    }
                } else if (lastSync.date != null && (lastSync.date!!.time + 1000) >= date.time) {
                    if (!lastSync.isTimerRunning) {
                        dateLastTopicSync[uid]?.isTimerRunning = true
                        Observable.timer(700, TimeUnit.MILLISECONDS)
                                .subscribeOn(POPSchedulers.networkSch())
                                .map(syncTopicDelayMapper)
                                .subscribe(SyncTopicTimerFired(lastSync, localSavePoint, this, latestSavePoint, uid, retryCounter, date))
                    }
                } else {
                    // Runs now and records the start. A forced Int.MAX_VALUE run clears the stored
                    // save point.
                    executeSyncTopic(localSavePoint, uid)
                    if (localSavePoint == Int.MAX_VALUE) {
                        dateLastTopicSync[uid]?.savePoint = null
                    }
                    dateLastTopicSync[uid]?.date = date
                    dateLastTopicSync[uid]?.isTimerRunning = false
                }
            }
        } else {
            // First request for this uid. A topic that is not stored yet waits 700 ms without
            // counting a retry.
            Realm.getDefaultInstance().use { realm ->
                val topic = TopicR.findInDb(uid, realm)
                if (topic == null) {

                    dateLastTopicSync[uid] = SyncInfo(null, latestSavePoint, true)

                    Observable.timer(700, TimeUnit.MILLISECONDS)
                            .subscribeOn(POPSchedulers.networkSch())
                            .map(syncTopicInitMapper)
                            .subscribe({
                                // The entry can be gone if reset ran while the timer was pending.
                                val info = dateLastTopicSync[uid]
                                info?.isTimerRunning = false
                                syncTopic(latestSavePoint, uid, retryCounter)
                            })

                } else {
                    // sync the posts of this topic because there is no sync in progress
                    dateLastTopicSync[uid] = SyncInfo(date, null, false)

                    executeSyncTopic(latestSavePoint, uid)
                }
            }
        }
    }

    /**
     * The trace covers only starting the account sync, not its completion, which SyncAllLambda
     * receives.
     */
    fun syncAll() {
        val trace = FirebasePerformance.startTrace("syncAll|POPSyncManager")
        val tempJson = rejoinResult
        tempJson?.let {

            // Despite its name, jsonRoomArray holds the account save point. optInt gives 0 when
            // the value is missing, so syncAccount then completes as soon as the local save point
            // is at least 0.
            val jsonRoomArray = it.optInt("account")

            syncAccount(jsonRoomArray, SyncAllLambda(it, this))
        } ?: run {
            // rejoin failed: no full sync is coming
            isWaitingForSyncAll = false
        }
        trace.stop()
    }

    /**
     * The companion hands the internal constructor to SingletonHolder, so instances come from it
     * rather than from code outside the module.
     */
    companion object : SingletonHolder<POPSyncManager, Context>(::POPSyncManager)

}
