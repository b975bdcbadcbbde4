package com.renridex.poplib.manager

import android.content.Context
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.model.realmPersisted.ContentR
import com.renridex.poplib.model.realmPersisted.RoomR
import com.renridex.poplib.model.realmPersisted.TopicR
import io.realm.Realm
import java.io.File

/**
 * Topics of the rooms: the local topic a new session goes into, the save point a topic sync
 * reached, and the contents a deleted topic leaves behind.
 */
class POPTopicManager private constructor(val context: Context) {

    companion object : SingletonHolder<POPTopicManager, Context>(::POPTopicManager)

    /**
     * Topics the user started in rooms other than the personal one.
     */
    val numberTopicSent: Int
        get() = POPRealmManager.getRealm().where(TopicR::class.java)
            .equalTo("is_owner", true)
            .notEqualTo("room.serverUid", "popshots")
            .count().toInt()

    /**
     * Topics kept in the personal room.
     */
    val numberTopicSaved: Int
        get() = POPRealmManager.getRealm().where(TopicR::class.java)
            .equalTo("room.serverUid", "popshots")
            .count().toInt()

    /**
     * A new local topic linked into the room (local or server uid); null when the room is not
     * stored. Needs an open transaction on realm.
     */
    fun createTopic(roomUid: String, realm: Realm): TopicR? {
        val room = RoomR.findInDb(roomUid, realm) ?: return null
        val topic = TopicR.initLocalTopic(realm, context) ?: return null
        return room.addTopicSync(topic, realm)
    }

    /**
     * Same rule as POPRoomManager.updateSavePoint: a save point of 0 is ignored.
     */
    fun updateSavePoint(topicUid: String, newSavePoint: Int, realm: Realm) {
        if (newSavePoint == 0)
            return
        TopicR.findInDb(topicUid, realm)?.save_point = newSavePoint
    }

    /**
     * Deletes the contents made for the topic (local or server uid) and their files. Needs an open
     * transaction on realm.
     */
    fun deleteIndependentContents(topicUid: String, realm: Realm) {
        val topic = TopicR.findInDb(topicUid, realm)
        val contents = realm.where(ContentR::class.java)
            .equalTo("topicUid", topicUid)
            .or()
            .equalTo("topicUid", topic?.uidServer ?: topicUid)
            .findAll()
        contents.forEach { content ->
            content.getFolderPath(context)?.let { File(it).deleteRecursively() }
        }
        contents.deleteAllFromRealm()
    }
}
