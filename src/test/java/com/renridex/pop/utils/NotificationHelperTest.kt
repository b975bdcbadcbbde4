/*
 * A Robolectric test that plays a full invitation-to-reply flow on one simulated phone. A first
 * account signs up through ChatPhone, which also installs the preferences and Realm. It then
 * creates a direct room with a phone-book contact whose number has no account, and that number
 * later signs up through POPAuthManager against BackendServer. The test waits for the app to post
 * a notification with the new account's uid hash as its id. It checks the notification's open
 * intent, then answers through the notification's inline reply and expects the text to reach the
 * room on the server and the notification to be removed.
 */
package com.renridex.pop.utils

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.poplib.manager.ChatPhone
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.model.realmPersisted.LocalContactR
import com.renridex.poplib.model.realmPersisted.RoomR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.server.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationHelperTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aContactWhoJoinsIsAnnouncedAndADirectReplyIsSentToThem() {
        val device = ChatPhone(app)
        device.signUp("+33611000011")
        val realm = POPRealmManager.realm
        // Ann invites Bob, whose number has no account yet, from her phone book.
        lateinit var room: RoomR
        // Both the contact and the room are written inside one transaction because
        // createEmptyDirectRoom takes the transaction's realm; room is a lateinit assigned from
        // within the lambda.
        realm.executeTransaction { r ->
            val bob = r.copyToRealmOrUpdate(LocalContactR().apply { uid = "local-bob"; name = "Bob"; phone = "+33611000012" })
            room = POPChatManager.getInstance(app).createEmptyDirectRoom(bob, r)!!
        }
        // The room starts local only; a non-null serverUid shows the sync created it on the
        // server, and the reply sent later needs that uid.
        device.await { room.serverUid != null }

        // Bob signs up on his own phone.
        val server = BackendServer.forApp()
        val auth = POPAuthManager.getInstance(app)
        var sent = false
        // Only the request and account creation run for the second number, with no login
        // afterwards, so the first account stays the one logged in on this device and is the one
        // notified.
        auth.requestOtp("+33611000012") { success, _, _ -> sent = success }
        device.await { sent }
        var joined = false
        auth.createOrResetAccount("+33611000012", auth.newPassword, server.lastCode("+33611000012")) { success, _, _ -> joined = success }
        device.await { joined }
        val bobUid = server.accountUid("+33611000012")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification id is the joined account's uid hashCode, so the test looks it up by
        // that same value both here and after the reply.
        device.await { notifications.getNotification(bobUid.hashCode()) != null }

        val notification = notifications.getNotification(bobUid.hashCode())
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(HomeActivity::class.java.name, open.component!!.className)
        assertTrue(open.getBooleanExtra("EXTRA_COMES_FROM_CONTACT_NOTIFICATION", false))
        assertEquals(bobUid, open.getStringExtra("EXTRA_CONTACT_UID"))

        // Bob's answer typed in the notification.
        val reply = NotificationCompat.getAction(notification, 0)!!
        // The key "key_text_reply" must match the key the reply action's RemoteInput uses, or the
        // app finds no typed text in the intent.
        val typed = Intent()
        RemoteInput.addResultsToIntent(reply.remoteInputs!!, typed, Bundle().apply { putString("key_text_reply", "Welcome Bob!") })
        reply.actionIntent.send(app, 0, typed)
        val roomUid = room.serverUid!!
        // A session with this text and a uidServer means the reply was stored in the room and then
        // acknowledged by the server, not merely saved locally.
        device.await { POPChatManager.getInstance(app).getSessions(roomUid, false, realm).any { it.message == "Welcome Bob!" && it.uidServer != null } }
        // After the reply is handled, no notification is left under the contact's id.
        assertEquals(null, notifications.getNotification(bobUid.hashCode()))
    }
}
