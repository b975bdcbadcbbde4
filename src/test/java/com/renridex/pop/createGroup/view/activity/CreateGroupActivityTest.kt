/*
 * Walks group creation starting from the contact picker. The last account signed up adds two
 * contacts, opens ContactActivity, and builds CreateGroupActivity from the intent that the
 * new-group click started. The test checks that the send button enables only at the second contact
 * and that cancelling the name dialog leaves the button clickable. It also checks that an empty
 * name shows the required-name error. Finally, the named group is passed back through the picker's
 * result with both contacts and later gets a server uid.
 */
package com.renridex.pop.createGroup.view.activity

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.renridex.pop.R
import com.renridex.pop.contact.view.activity.ContactActivity
import com.renridex.pop.room.dialog.RoomNameDialogFragment
import com.renridex.pop.roomsettings.signUp
import com.renridex.pop.roomsettings.tap
import com.renridex.poplib.manager.ChatPhone
import com.renridex.poplib.manager.POPApiManager
import com.renridex.poplib.manager.POPRoomManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CreateGroupActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aGroupOfTwoIsCreatedWithItsNameAndOneContactIsNotEnough() {
        val phone = ChatPhone(app)
        val bob = phone.signUp("+33628000002", "Bob")
        val carol = phone.signUp("+33628000003", "Carol")
        phone.signUp("+33628000001", "Alice")
        for (number in listOf("+33628000002", "+33628000003")) POPApiManager.addContact(number) { _, _ -> }
        // Rows are tapped by their shown text, so the names must have synced before the picker
        // opens.
        phone.await { phone.contact(bob)?.firstName == "Bob" && phone.contact(carol)?.firstName == "Carol" }

        // The contact picker's "new group" opens the group creation.
        val picker = Robolectric.buildActivity(ContactActivity::class.java).setup().get()
        picker.findViewById<View>(R.id.newGroupRelativeLayout).performClick()
        // Robolectric records the started intent instead of launching it; building the screen from
        // it keeps its extras.
        val creation = shadowOf(picker).nextStartedActivity
        val screen = Robolectric.buildActivity(CreateGroupActivity::class.java, creation).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val send = screen.findViewById<FloatingActionButton>(R.id.sendFab)
        // Runs main-looper work posted up to a second ahead, so delayed UI changes land before
        // each check.
        fun animate() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        list.tap("Bob")
        animate()
        // One picked contact is not enough for a group.
        assertFalse(send.isEnabled)
        list.tap("Carol")
        animate()
        assertTrue(send.isEnabled)

        // Dismissing the name dialog gives the button back.
        send.performClick()
        animate()
        // single() also checks that only one name dialog is attached at that moment.
        screen.supportFragmentManager.fragments.filterIsInstance<RoomNameDialogFragment>().single().dialog!!.cancel()
        animate()
        assertTrue(send.isClickable)

        send.performClick()
        animate()
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<RoomNameDialogFragment>().first()
        val name = dialog.requireView().findViewById<TextInputEditText>(R.id.textInputEditName)
        val ok = (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        ok.performClick()
        // OK with an empty name keeps the dialog open and sets the error on the layout.
        assertEquals(app.getString(R.string.room_name_required_error),
            dialog.requireView().findViewById<TextInputLayout>(R.id.textInputLayoutName).error)
        name.setText("Friends")
        ok.performClick()
        // The screen finishes once the group is created and its result is set.
        phone.await { screen.isFinishing }

        // The picker hands the new group on to whoever opened it.
        shadowOf(picker).receiveResult(creation, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        val roomUid = shadowOf(picker).resultIntent.getStringExtra("EXTRA_SELECTED_ROOM_UID")!!
        val room = POPRoomManager.getInstance(app).getRoom(roomUid)!!
        assertEquals("Friends", room.name)
        // Compared as sets, since the order of room.contacts does not matter here.
        assertEquals(setOf(bob, carol), room.contacts.map { it.uid }.toSet())
        // The room is usable locally before the server assigns its uid.
        phone.await { room.serverUid != null }
    }
}
