/*
 * Within one Realm write, fills the shared session from JSON, marks it sent with the given topic
 * type, then undeletes its topic, appends the session and may advance the mtime of the topic and
 * its first room to the session ctime.
 */
package com.renridex.poplib.model.realmPersisted

import android.content.Context
import io.realm.Realm
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class SessionInitTransaction(
    private val session:Ref.ObjectRef<SessionR>,
    private val json: JSONObject,
    private val context: Context,
    private val type: TopicType,
    private val topicUid: String): Realm.Transaction {
    override fun execute(realm: Realm) {
        session.element.fromJson(json, realm, context)
        session.element.type = type.name
        session.element.status = SessionStatus.sent.name

        val topic = TopicR.findInDb(topicUid, realm)

        with(topic) {
            topic?.is_deleted = false

            // A topic with no mtime yet takes the session ctime outright, so a new topic gets
            // 10:05 from a session created at 10:05.
            if (topic?.mtime == null) {
                topic?.mtime = session.element.ctime
                topic?.room?.getOrNull(0)?.mtime = session.element.ctime
            } else if ((topic.mtime?.compareTo(session.element?.ctime) ?: 1) < 0) {
                // only move the topic forward when the session is newer
                topic.mtime = session.element?.ctime
                topic.room?.getOrNull(0)?.mtime = session.element.ctime
            }
            // The session is appended whether or not the mtimes changed.
            topic?.sessions?.add(session.element)
        }
    }



}
