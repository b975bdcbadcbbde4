/*
 * Runs a direct chat end to end through one ChatPhone. The account signed up last adds the other
 * as a contact, makes a direct room with it in a Realm transaction, and sends text through
 * ChatInputViewModel. The test then logs in as the other account and reads the message through
 * ChatRoomViewModel. Each step polls with phone.await for the condition the previous step brings
 * about, because contacts, room uids and sessions all arrive asynchronously.
 */
package com.renridex.pop.capture.model

import android.app.Application
import com.renridex.pop.chat.message.bubble.MessageItem
import com.renridex.poplib.manager.ChatPhone
import com.renridex.poplib.manager.POPApiManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.model.realmPersisted.RoomR
import com.renridex.poplib.model.realmPersisted.SessionR
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatInputViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aTextTypedAndSentInTheInputShowsInTheOtherAccountsMessageList() {
        val phone = ChatPhone(app)
        val bob = phone.signUp("+33612000002")
        phone.signUp("+33612000001")
        POPApiManager.addContact("+33612000002") { _, _ -> }
        // addContact's callback is ignored, so the test waits for the contact to appear locally;
        // createEmptyDirectRoom below needs it non-null.
        phone.await { phone.contact(bob) != null }
        lateinit var room: RoomR
        POPRealmManager.realm.executeTransaction { r ->
            room = POPChatManager.getInstance(app).createEmptyDirectRoom(phone.contact(bob)!!, r)!!
        }
        // Both view models are keyed by the server uid, which is null until the server has the
        // room.
        phone.await { room.serverUid != null }
        val roomUid = room.serverUid!!

        // Ann types and taps send, as the chat input does.
        val input = ChatInputViewModel(roomUid, app)
        input.loadRoom()
        input.onTextChanged("Hello Bob")
        input.dispatchInputMode()
        // The send counts as delivered once a session of the room carries a server uid.
        phone.await { SessionR.findInDb(roomUid, POPRealmManager.realm) == null &&
            POPChatManager.getInstance(app).getSessions(roomUid, false, POPRealmManager.realm).any { it.uidServer != null } }

        // Bob's message list for the room shows it.
        phone.logIn("+33612000002")
        // After switching accounts, the room's sessions must sync down before the list can show
        // them.
        phone.await { POPChatManager.getInstance(app).getSessions(roomUid, false, POPRealmManager.realm).isNotEmpty() }
        val messages = ChatRoomViewModel(roomUid, app)
        messages.loadRoom(null)
        phone.await { messages.getMessagesAdapterLiveData().value!!.currentItems.any { it is MessageItem && !it.isBot } }
        // single() fails on zero or several MessageItems, so this also checks the message was not
        // duplicated.
        val item = messages.getMessagesAdapterLiveData().value!!.currentItems.filterIsInstance<MessageItem>().single()
        // The row's stableId is the session uid, used here to read the stored text.
        assertEquals("Hello Bob", SessionR.findInDb(item.stableId!!, POPRealmManager.realm)!!.message)
    }
}
