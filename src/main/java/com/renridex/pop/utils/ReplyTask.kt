/*
 * Realm transaction that sends a notification reply into a room. It finds the room by uid, calls
 * markAsRead(false) and sends the text through the chat manager using the transaction's realm; an
 * unknown uid does nothing.
 */
package com.renridex.pop.utils

import android.content.Context
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.model.realmPersisted.RoomR
import io.realm.Realm

internal class ReplyTask(private val roomUid: String, private val context: Context, private val replyText: String): Realm.Transaction {
    override fun execute(realm: Realm) {
        val room = RoomR.findInDb(roomUid, realm)

        room?.let {
            it.markAsRead(false)

            val chatManager = POPChatManager.getInstance(context)
            chatManager.sendMessage(it, replyText, null, null, null, null, null, null, realm)
        }
    }
}
