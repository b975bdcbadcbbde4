/*
 * Tests that a contact picked in AddContactActivity, opened from a group's settings, is added to
 * the group on the server. One ChatPhone signs up four accounts. The acting account, signed up
 * last, adds the other three as contacts and creates a two-member group. The picked contact is the
 * third one, who is not yet a member. The test then logs in as that contact and waits for the
 * group to arrive by server uid. The picked contact could not know the group's local uid, so the
 * server uid is the only way to find it there.
 */
package com.renridex.pop.addContact.activity

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.renridex.pop.R
import com.renridex.pop.roomSettings.view.activity.GroupRoomActivity
import com.renridex.pop.roomsettings.signUp
import com.renridex.pop.roomsettings.tap
import com.renridex.poplib.manager.ChatPhone
import com.renridex.poplib.manager.POPApiManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.model.realmPersisted.RoomR
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * A plain Application replaces the manifest's one, so the test itself sets up what the screens
 * need.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AddContactActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aContactPickedInTheGroupsSettingsJoinsTheGroupOnTheServer() {
        val phone = ChatPhone(app)
        val bob = phone.signUp("+33629000002", "Bob")
        val carol = phone.signUp("+33629000003", "Carol")
        val dave = phone.signUp("+33629000004", "Dave")
        phone.signUp("+33629000001", "Alice")
        for (number in listOf("+33629000002", "+33629000003", "+33629000004")) POPApiManager.addContact(number) { _, _ -> }
        // The wait holds until all three contacts have a non-empty first name, meaning the
        // server's details have reached the local contacts that the group is built from.
        phone.await { listOf(bob, carol, dave).all { phone.contact(it)?.firstName?.isNotEmpty() == true } }
        lateinit var group: RoomR
        // createEmptyRoom takes the open Realm transaction. The lateinit receives its result from
        // inside the lambda.
        POPRealmManager.realm.executeTransaction {
            group = POPChatManager.getInstance(app).createEmptyRoom("Team", arrayListOf(phone.contact(bob)!!, phone.contact(carol)!!), it)!!
        }
        // serverUid stays null until the server has made the group. The last step needs it to look
        // up the group from another account.
        phone.await { group.serverUid != null }
        val groupUid = group.serverUid!!

        // Dave is not in the group yet, so the settings' "add friends" opens the contact choice.
        val settings = Robolectric.buildActivity(GroupRoomActivity::class.java,
            Intent(app, GroupRoomActivity::class.java).putExtra("EXTRA_ROOM_UID", group.uid)).setup().get()
        // The "invite friends" row is found by its text. That tap makes the settings start the
        // contact choice, which the next line builds from the started intent.
        settings.findViewById<RecyclerView>(R.id.recyclerView).tap(app.getString(R.string.contact_invite_friends_button))
        val screen = Robolectric.buildActivity(AddContactActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        screen.findViewById<RecyclerView>(R.id.recyclerView).tap("Dave")
        // A second of main-looper time lets the pick take effect before the send button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.findViewById<FloatingActionButton>(R.id.sendFab).performClick()
        // Finishing the screen is the sign that the send went through.
        phone.await { screen.isFinishing }

        // Dave finds the group among his rooms.
        phone.logIn("+33629000004")
        phone.await { POPRoomManager.getInstance(app).getRoom(groupUid) != null }
        assertEquals("Team", POPRoomManager.getInstance(app).getRoom(groupUid)!!.name)
    }
}
