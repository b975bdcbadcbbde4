/*
 * Marks a session ready and bumps its topic's first room localMtime: set to now for an unread
 * session by someone else, otherwise nudged forward 5 ms.
 */
package com.renridex.poplib.model.realmPersisted

import io.realm.Realm
import java.util.Date
import kotlin.jvm.internal.Ref

class SessionIsReadyTransaction(private val sessionUid: String, private val topicUid: Ref.ObjectRef<String>) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val session = SessionR.findInDb(sessionUid, realm)
        val topic = TopicR.findInDb(topicUid.element, realm)

        session?.isSessionReady = true

        if(session?.isUnread() == true && (!session.isAuthor())) {
            topic?.room?.getOrNull(0)?.localMtime = Date()
        } else {
            // With no stored localMtime this starts from now; a stored 1000 ms becomes 1005 ms.
            val rightNow = topic?.room?.getOrNull(0)?.localMtime ?: Date()
            rightNow.time = rightNow.time + 5
            topic?.room?.getOrNull(0)?.localMtime = rightNow
        }



    }
}
