/*
 * Keeps chat rooms and their sessions in the Realm store: creates rooms, gives each a first
 * placeholder session, queries a room's sessions and sends new messages. The room-creating methods
 * get a room from POPRoomManager and pass it to addEmptySessionToRoom, which builds the topic,
 * session, group and POV and then sends the session. sendMessage takes the same path but reuses
 * the room's last topic when it is editable and fills the POV from its arguments. The query
 * methods match a room by either its server uid or its local uid, and sort sessions by ctime.
 */
package com.renridex.poplib.manager

import android.content.Context
import android.graphics.Bitmap

import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.model.NewPov
import com.renridex.poplib.model.realmPersisted.ContactR
import com.renridex.poplib.model.realmPersisted.GroupR
import com.renridex.poplib.model.realmPersisted.LocalContactR
import com.renridex.poplib.model.realmPersisted.RoomR
import com.renridex.poplib.model.realmPersisted.SessionR
import com.renridex.poplib.model.realmPersisted.SessionStatus
import com.renridex.poplib.model.realmPersisted.TopicType

import io.realm.RealmResults
import io.realm.Sort
import io.realm.Realm

/**
 * @class POPChatManager
 * @description
 * Manages chat rooms, their sessions and messages on the persistent store for the application
 */
// gets the context when the first instance is requested
class POPChatManager private constructor(val context: Context){
    /**
     * The constructor reference is handed to SingletonHolder, and this class reaches the other
     * managers the same way, through getInstance(context).
     */
    companion object : SingletonHolder<POPChatManager, Context>(::POPChatManager)

    var currentRoomUid: String? = null
    private val TAG = "POPChatManager"

    /**
     * Returns null if the room has no uid or no topic can be created. Only when the group is
     * created is the session marked sent and attached to the topic, but it is sent by uid either
     * way.
     */
    private fun addEmptySessionToRoom(room: RoomR, realm: Realm): SessionR? {
        val room_uid = room.uid ?: return null
        val topic = POPTopicManager.getInstance(context).createTopic(room_uid, realm) ?: return null
        var groupR: GroupR?

        val popSessionManager = POPSessionManager.getInstance(context)
        var session: SessionR? =
            SessionR.initLocalSession(topic, TopicType.TopicWeb.type, context)
        session!!.topic_uid = topic.uid
        // A 1x1 ARGB bitmap stands in as the image for both the group and the POV.
        val emptyBitmap =  Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        groupR = popSessionManager.createGroup(session, emptyBitmap)
        if (groupR != null) {
            val pov:NewPov = NewPov()
            popSessionManager.addPOVWeb(groupR, pov, emptyBitmap)
            session!!.status = SessionStatus.sent.type
            topic.addSessionSync(session, realm)
        }

        popSessionManager.sendSessionWithUid(session!!.uid)
        return session
    }

    fun createEmptyDirectRoom(
        contact: ContactR,
        realm: Realm
    ): RoomR? {
        val contacts = arrayListOf<ContactR>(contact)
        // The room is returned even when the session step returns null, because that result is
        // ignored.
        var room = POPRoomManager.getInstance(context).createRoom("", contacts, arrayListOf<ContactR>(), false)
        if (room != null){
            addEmptySessionToRoom(room, realm)
        }
        return room
    }

    fun createEmptyDirectRoom(
        localContact: LocalContactR,
        realm: Realm
    ): RoomR? {
        val contact = ContactR.initFromLocalContact(localContact, realm)
        if (contact != null)
        {
            // copyToRealmOrUpdate inserts the contact or overwrites the stored one with the same
            // primary key before the invitation room references it.
            realm.copyToRealmOrUpdate(contact)
            var room = POPRoomManager.getInstance(context).createInvitationRoom(contact, realm)
            if (room != null){
                addEmptySessionToRoom(room, realm)
                return room
            }
        }
        return null
    }

    fun createEmptyInvitationRoom(
        realm: Realm
    ): SessionR? {
        // Unlike the other creators, this one returns the new session, not the room.
        var room = POPRoomManager.getInstance(context).createInviteRoom()
        if (room != null){
            return addEmptySessionToRoom(room, realm)
        }

        return null
    }


    fun createEmptyRoom(
        name: String,
        contacts: ArrayList<ContactR>,
        realm: Realm
    ): RoomR? {
        var room = POPRoomManager.getInstance(context).createRoom(name, contacts, arrayListOf<ContactR>(), false)
        if (room != null){
            addEmptySessionToRoom(room, realm)
        }
        return room
    }


    // sessions of the room (by server or local uid) that carry a POV url or enrichments
    fun getSessions(roomUid: String,
                    reversed:Boolean,
                    realm: Realm = Realm.getDefaultInstance() ) : RealmResults<SessionR> {
        // When no realm is passed, a default instance is opened, and the live results stay bound
        // to it.
        val query = realm.where(SessionR::class.java)
        // Matches the room by server uid or by local uid, so a room found either way gives the
        // same sessions.
        query.beginGroup().equalTo("topic.room.serverUid", roomUid).or().equalTo("topic.room.uid", roomUid).endGroup().and()
        // A session is kept if a group's POV url is non-null and non-empty, or if a group has any
        // enrichments.
        query.beginGroup().beginGroup()
            .isNotEmpty("groups.pov.url").and().isNotNull("groups.pov.url").endGroup()
            .or().isNotEmpty("groups.enrichments").endGroup()

        var orderType = Sort.ASCENDING
        if (reversed)
            orderType = Sort.DESCENDING

        var results = query.sort("ctime", orderType).findAll()
        return results
    }

    fun getLastSessionWithPov(roomUid: String) : SessionR?{
        Realm.getDefaultInstance().use { realm ->
            val sessions = getSessions(roomUid, true, realm)
            for (session in sessions){
                if (session.hasPov())
                    return realm.copyFromRealm(session)
            }
        }

        return null
    }

    // sessions of the room (by server or local uid) that carry a POV url, newest first
    fun getSessionsWithPov(roomUid: String,
                           realm: Realm = Realm.getDefaultInstance() ) : RealmResults<SessionR> {
        // Same room match as getSessions, but with no enrichments branch and always newest first.
        val query = realm.where(SessionR::class.java)
        query.beginGroup().equalTo("topic.room.serverUid", roomUid).or().equalTo("topic.room.uid", roomUid).endGroup().and()
        query.beginGroup()
            .isNotEmpty("groups.pov.url").and().isNotNull("groups.pov.url").endGroup()

        var orderType = Sort.DESCENDING


        var results = query.sort("ctime", orderType).findAll()
        return results
    }

    fun getUnreadMessagesForRoom(roomUid: String): String? {
        Realm.getDefaultInstance().use { realm ->
            val sessions = getSessions(roomUid, false, realm).filter {
                (it.isUnread()) && !it.message.isNullOrBlank()
            }

            // The filtered list is sorted oldest first. With 11 unread sessions, takeLast(8) keeps
            // sessions 4 to 11, and each line is joined with a newline. With exactly one, that
            // session's own message is returned.
            when (sessions.size) {
                0 -> return null
                1 -> {
                    val session = sessions.first()
                    return session.getMessageForNotification(false)
                }
                else -> {
                    var strings = sessions.takeLast(8).map { it.getMessageForNotification(true) }
                    return strings.joinToString("\n")
                }
            }
        }
    }

    fun sendMessage(
        room: RoomR,
        message: String?,
        url: String?,
        positionX: Double?,
        positionY : Double?,
        htmlData : String?,
        payload:String?,
        thumbImage: Bitmap?,
        realm: Realm
    ): Unit {
        // Without a local room uid nothing is created or sent.
        val roomUid = room.uid ?: return

        val tmpTopic = room.getLastTopic()
        // The last topic is reused only if isEditable() is true. Otherwise a new topic is created,
        // and a null topic ends the call.
        val parentTopic = if (tmpTopic?.isEditable() == true)
            tmpTopic
        else
            POPTopicManager.getInstance(context).createTopic(roomUid, realm)

        if (parentTopic == null) return

        val popSessionManager =  POPSessionManager.getInstance(context)




        var session: SessionR? = SessionR.initLocalSession(parentTopic, TopicType.TopicWeb.type, context)
        session!!.topic_uid = parentTopic.uid

        val emptyBitmap =  Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val groupPov = popSessionManager.createGroup(session, emptyBitmap)
        if (groupPov != null) {
            val pov = NewPov()
            // A missing url becomes an empty string, and missing positions become 0.0.
            pov.url = url ?: ""

            pov.positionX = positionX ?: 0.0
            pov.positionY = positionY ?: 0.0
            pov.htmlData = htmlData
            pov.payload = payload

            // With no thumbnail given, the 1x1 placeholder is used.
            val thumb: Bitmap = thumbImage ?: emptyBitmap
            popSessionManager.addPOVWeb(groupPov, pov, thumb)
            // A null or blank message adds no message to the group.
            if (!message.isNullOrBlank()){
                popSessionManager.addMessage(groupPov, message)
            }

            session!!.status = SessionStatus.sent.type

            parentTopic!!.addSessionSync(session, realm)
        }

        // As in addEmptySessionToRoom, the session is sent by uid even when no group was created.
        popSessionManager.sendSessionWithUid(session!!.uid)
    }
}
