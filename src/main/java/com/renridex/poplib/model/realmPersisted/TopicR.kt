/*
 * Stores a topic as a Realm object that holds a list of sessions and links back to the rooms that
 * list it. Only its uid is written to a parcel. A topic has a local uid and an optional server
 * uid, and lookups, equality and JSON merging accept either one. initTopic matches incoming JSON
 * to an existing or new topic, merges it through fromJson and attaches it to a room inside a Realm
 * write transaction. Under Realm rules, changes to managed instances, as in addSessionSync or
 * markAsDeleted, need an open write transaction.
 */
package com.renridex.poplib.model.realmPersisted

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.renridex.poplib.helpers.DateUtils
import com.renridex.poplib.helpers.Utils
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPTopicManager
import com.renridex.poplib.model.Playable

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey

import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONObject

/**
 * Int arithmetic gives 604,800,000, which fits in an Int; isEditable adds it to a Long millisecond
 * timestamp.
 */
const val EDITABLE_TOPIC_DURATION = 1000*60*60*24*7  // a week in milliseconds

open class TopicR() : RealmObject(), Parcelable, Playable {

    /**
     * Only uid is restored and every other field keeps its default, so a parceled topic must be
     * looked up again in Realm to get its data.
     */
    constructor(source: Parcel) : this() {
        uid = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uid)
    }

    override fun describeContents() = 0

    @PrimaryKey
    var uid: String? = null
    var uidServer: String? = null

    var owner: ContactR? = null

    var ctime: Date? = null

    /**
     * The setter ignores null, so once mtime is set it can never be cleared.
     */
    var mtime: Date? = null
        set(value) { if (value != null) field = value }

    var owner_uid: String? = null

    var context: PopContextR? = null

    /**
     * Realm fills these backlinks from RoomR.topics on managed objects only; getRoomUid,
     * searchString and isEditable read the first room.
     */
    @LinkingObjects("topics")
    val room: RealmResults<RoomR>? = null

    var is_deleted = false

    var is_owner = false

    var save_point: Int = 0

    var content_uid: String? = null

    var sessions: RealmList<SessionR> = RealmList()

    var isLocal = false

    /**
     * Falls back to the local uid when no server uid has been assigned, as for a topic still only
     * local.
     */
    val serverUid: String?
        get() = if (uidServer.isNullOrEmpty()) uid else uidServer


    open fun getThumbUid(): String? {
        return getLastSession()?.getImageUid()
    }

    fun getRoomUid(): String? {
        return room?.first()?.uid
    }


    open val contentUid: String?
        get() = null

    override fun equals(other: Any?): Boolean {
        // Two topics also match when one's server uid equals the other's local uid, e.g. this.uid
        // "b" equals a topic with uid "a" and uidServer "b".
        if (other is TopicR) return (other.uid == this.uid || other.uidServer == this.uid || other.uid == this.uidServer)
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // equals matches across uid and server uid, so only a constant hash stays consistent with it.
        return 0
    }

    fun getFirstUnreadSession() : SessionR? {
        for (s in getSessionsArr()) if (s.isUnread()) return s
        return null
    }

    /**
     * Only ready sessions, oldest first; getFirstUnreadSession and getLastSession(true) rely on
     * this order.
     */
    fun getSessionsArr() : List<SessionR> {
        return sessions.where()
            .equalTo("isSessionReady", true)
            .sort("ctime", Sort.ASCENDING)
            .findAll()
    }

    fun getLastSentSession() : SessionR? {
        // The newest session that has a server uid, meaning it has reached the server.
        return sessions.where().isNotNull("uidServer").sort("ctime", Sort.DESCENDING).findFirst()
    }

    /**
     * Does nothing for a session already in the list; otherwise it appends it, moves mtime to the
     * session's ctime (a null ctime is ignored by the setter) and upserts the topic.
     */
    fun addSessionSync(session: SessionR, realm: Realm) {
        if (!sessions.contains(session)) {
            sessions.add(session)
            mtime = session.ctime
            realm.copyToRealmOrUpdate(this)
        }
    }

    /**
     * Room name, contributors, distinct pov urls and the text enrichments of each session's first
     * group are joined with "|" and lowercased; a missing part is written as "null".
     */
    val searchString : String
        get() {
            val r = room?.first()
            val title = r?.name
            val contributors = r?.getContributorsNameAndUsernameString()
            val profiles = sessions.map { it.pov?.url }.distinct().joinToString()
            var messages = ""
            for (session in sessions) {
                val texts = session.groups?.first()?.enrichments?.filter { enr -> enr.type == EnrichmentR.Text }
                texts?.forEach { enr -> messages += "${enr.text}|" }
            }
            val ret = "$title|$contributors|$profiles|$messages".lowercase(Locale.getDefault())
            return ret
        }

    /**
     * Popshot rooms are always editable. Otherwise the topic is editable for a week after the
     * newest ready session's ctime, e.g. a session 6 days old gives true and one 8 days old gives
     * false. Without a ready session it is not editable.
     */
    fun isEditable() = run {
        if (room?.first()?.isPopshotRoom() == true) {
            true
        } else {
            val timeStr = getLastSession()?.ctime
            if (timeStr != null) {
                val now = System.currentTimeMillis()
                if (timeStr.time + EDITABLE_TOPIC_DURATION > now)  {
                    true
                } else false
            } else false
        }
    }

    /**
     * When isReady, only searches sessions that are ready. Use sessions RealmList, when all sessions are needed
     */
    fun getLastSession(isReady:Boolean = true): SessionR? {
        // The ready path takes the last item of the ascending list; the other path queries every
        // session in descending order and takes the first.
        if (isReady) {
            val ordered = getSessionsArr()
            return if (ordered.isNotEmpty()) ordered.last() else null
        } else return sessions.where().sort("ctime", Sort.DESCENDING).findFirst()
    }

    fun getNumberUnreadSessions(realm: Realm, context: Context) : Int {
        // Counts unread, ready sessions that have either a pov or a non-blank message.
        val filtered = sessions.filter { it.isUnread() && it.isReady(realm, context) && (it.hasPov() || !it.getMessage().isNullOrBlank()) }
        return filtered.size
    }

    /**
     * Nothing happens when uid is null; it uses the object's own realm, so the topic must be
     * managed.
     */
    fun markAsDeleted(context: Context) {
        uid?.let {
            val manager = POPTopicManager.getInstance(context)
            manager.deleteIndependentContents(it, realm)

            sessions.forEach {
                it.markAsRead()
            }
            is_deleted = true
            deleteSessions()
        }
    }

    fun deleteSessions() {
        // Removes the session objects from the database, not only the links to them.
        sessions.deleteAllFromRealm()
        sessions.clear()
    }

    fun isOnlyLocal() : Boolean = isLocal

    open fun fromJson(json: JSONObject, realm: Realm, context: Context) {

        // uid
        var newUID = json.optString("uid")
        // The first non-blank server uid also becomes the local uid when none exists; a later,
        // different server uid only replaces uidServer, so the primary key stays the same.
        if (!newUID.isNullOrBlank() && newUID != this.uidServer) {
            if (this.uid.isNullOrBlank()) this.uid = newUID
            this.uidServer = newUID
        }

        // owner
        var newOwner = json.optString("owner_uid")
        if (!newOwner.isNullOrBlank()) {
            this.owner_uid = newOwner
            // is_owner is set when the owner is the signed-in user or the JSON says so; nothing
            // here resets it to false.
            if (newOwner == POPAuthManager.getInstance(context).uid) this.is_owner = true
            val ownerR = ContactR.findInDb(newOwner, realm)
            if (ownerR != null)
                this.owner = ownerR
        }
        var newISOwner = json.optBoolean("is_owner", false)
        if (newISOwner) this.is_owner = newISOwner

        // time
        var str = json.optString("ctime")
        if (!str.isNullOrBlank()) {
            var newCT = DateUtils.convertToDate(str)
            if (newCT != null)
                // mtime is seeded from ctime only while it is still null.
                this.ctime = java.sql.Date(newCT.getTime());
            if (this.mtime == null) this.mtime = ctime
        }

        // After any JSON merge the topic counts as known to the server.
        isLocal = false
    }

    companion object {
        fun findInDb(topicUid:String, realm: Realm): TopicR? {
            // Matches on either uid or uidServer, so both local and server ids resolve.
            var topicR = realm.where(TopicR::class.java).equalTo("uid", topicUid).or().equalTo("uidServer", topicUid).findFirst()
            return topicR
        }

        fun findInDbWithRoom(roomId:String, roomSeverUid:String?, realm: Realm): RealmResults<TopicR>? {
            // Without a server uid only room.uid is matched; otherwise either room field matches.
            return if (roomSeverUid == null ) {
                return realm.where(TopicR::class.java).equalTo("room.uid", roomId).findAll();
            } else realm.where(TopicR::class.java).equalTo("room.uid", roomId).or().equalTo("room.serverUid", roomSeverUid).findAll();
        }

        /**
         * Builds an unmanaged topic that the caller must persist; owner stays null when the
         * signed-in user's contact is not in the database.
         */
        fun initLocalTopic(realm: Realm, context: Context) : TopicR? {
            val newTopicR = TopicR()
            newTopicR.uid = Utils.createUid()
            val cal = Calendar.getInstance()
            newTopicR.ctime = java.sql.Date(cal.time.time)
            newTopicR.mtime = newTopicR.ctime
            val newOwner = POPAuthManager.getInstance(context).uid
            newTopicR.is_owner = true
            newTopicR.owner_uid = newOwner
            val ownerR = ContactR.findInDb(newOwner, realm)
            newTopicR.owner = ownerR
            newTopicR.isLocal = true

            return newTopicR
        }

        fun initTopic(json: JSONObject, roomUid:String, realm: Realm, context: Context) : TopicR {

            // Lookup order is the JSON uid, then tracking_id, then a new TopicR.
            val uid = json.optString("uid")
            var topicR = if (!uid.isNullOrBlank()) TopicR.findInDb(uid, realm) else null

            val trackingId = json.optString("tracking_id");
            if (topicR == null) {
                if (!trackingId.isBlank()) topicR = TopicR.findInDb(trackingId, realm)
            }

            // No topic in DB with incoming uid. Create new topic
            if (topicR == null) topicR = TopicR()

            // Inside a transaction the topic is merged, upserted and linked to the room if one is
            // found. A managed topic is fetched again by uid in a new transaction, undeleted,
            // merged and linked. An unmanaged topic is merged first and then linked in a
            // transaction that throws when the room is missing.
            if (realm.isInTransaction) {
                topicR!!.fromJson(json, realm, context)
                val newTopic = realm.copyToRealmOrUpdate(topicR)
                RoomR.findInDb(roomUid, realm)?.addTopicSync(newTopic)
            } else if (topicR.isManaged) {
                // Falls back to the JSON uid when the managed topic has no uid.
                val managedUid = topicR.uid ?: uid
                realm.executeTransaction { r ->
                    var topicR = findInDb(managedUid, r)
                    if (topicR != null) {
                        topicR.is_deleted = false
                    }
                    topicR?.fromJson(json, r, context)
                    RoomR.findInDb(roomUid, realm)?.addTopicSync(topicR!!)
                }
            } else {
                topicR.fromJson(json, realm, context)
                realm.executeTransaction { r ->
                    val roomR = RoomR.findInDb(roomUid, r)
                    if (roomR != null) {
                        roomR.addTopicSync(topicR)
                    } else throw RuntimeException("Trying to save room-less topic with uid = ${topicR.uid}. This operation is not allowed")
                }
            }

            return topicR
        }

        /**
         * Rebuilds through the Parcel constructor, so only uid comes back.
         */
        @JvmField val CREATOR = object : Parcelable.Creator<TopicR> {
            override fun createFromParcel(source: Parcel): TopicR = TopicR(source)
            override fun newArray(size: Int): Array<TopicR?> = arrayOfNulls(size)
        }
    }
}
