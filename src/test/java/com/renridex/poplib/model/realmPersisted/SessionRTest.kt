/*
 * Checks that a room, a topic and a session parsed from server JSON in one Realm transaction are
 * stored and linked, so that the session is found by uid, carries its text and its room's name,
 * and shows up in a live query on the room's uid.
 */
package com.renridex.poplib.model.realmPersisted

import com.renridex.poplib.manager.POPRealmManager
import io.realm.Realm
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionRTest {

    @Test
    fun syncedRoomTopicAndSessionAreStoredAndFound() {
        val context = RuntimeEnvironment.getApplication()
        POPRealmManager.install(context)
        val realm = Realm.getDefaultInstance()
        // Matches through the session's topic to its room, so it finds the session only once all
        // three are linked.
        val roomSessions = realm.where(SessionR::class.java).equalTo("topic.room.serverUid", "room-1").findAll()
        var insertions: IntArray? = null
        roomSessions.addChangeListener { _, changes -> insertions = changes.insertions }

        realm.executeTransaction {
            // Built parent first: the topic names its room as "room-1", and the session names its
            // topic by topic_uid.
            RoomR.initOrGetExistingEntity(JSONObject("""{"uid":"room-1","name":"Trip"}"""), true, it) {}
            TopicR.initTopic(JSONObject("""{"uid":"topic-1","ctime":"2020-01-02T03:04:05.000000"}"""), "room-1", it, context)
            SessionR.initSessionWeb(JSONObject("""{"uid":"session-1","topic_uid":"topic-1","ctime":"2020-01-02T03:04:06.000000",
                "groups":[{"texts":[{"content":"hello","color":"#FFFFFF"}]}]}"""), it, context) {}
        }

        val session = SessionR.findInDb("session-1", realm)!!
        assertEquals("hello", session.message)
        assertEquals("Trip", session.roomName)
        assertEquals(listOf(session), roomSessions.toList())
        assertArrayEquals(intArrayOf(0), insertions)
    }
}
