/*
 * Walks the group settings screen through a full cycle. Three numbers sign up with first names,
 * contacts are added for two of them, and a group is created with those two. The screen then opens
 * on that group's uid. The test shares the invitation link, mutes, renames through
 * EditRoomNameDialogFragment, sets a photo from a Gallery picture, leaves and finally deletes.
 * After each step it checks both the Realm room and the visible rows. The order matters:
 * delete_chat is looked for only after leaving, and the result is read only once the activity is
 * finishing.
 */
package com.renridex.pop.roomsettings.view.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.renridex.pop.R
import com.renridex.pop.editname.EditRoomNameDialogFragment
import com.renridex.pop.roomSettings.view.activity.GroupRoomActivity
import com.renridex.pop.roomsettings.Gallery
import com.renridex.pop.roomsettings.confirmAlert
import com.renridex.pop.roomsettings.rows
import com.renridex.pop.roomsettings.signUp
import com.renridex.pop.roomsettings.tap
import com.renridex.pop.roomsettings.texts
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.manager.ChatPhone
import com.renridex.poplib.manager.POPApiManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.model.realmPersisted.RoomR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GroupRoomActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aGroupsSettingsListItsPeopleShareItsLinkMuteRenameChangeThePhotoQuitAndDelete() {
        val phone = ChatPhone(app)
        val bob = phone.signUp("+33625000002", "Bob")
        val carol = phone.signUp("+33625000003", "Carol")
        phone.signUp("+33625000001", "Alice")
        for (number in listOf("+33625000002", "+33625000003")) POPApiManager.addContact(number) { _, _ -> }
        // Waits for the first names as well as the contacts, because the member rows are later
        // asserted by name.
        phone.await { phone.contact(bob)?.firstName == "Bob" && phone.contact(carol)?.firstName == "Carol" }
        lateinit var group: RoomR
        POPRealmManager.realm.executeTransaction {
            // createEmptyRoom's result is nullable, so !! makes a failure show here rather than at
            // the first use of group.
            group = POPChatManager.getInstance(app).createEmptyRoom("Team", arrayListOf(phone.contact(bob)!!, phone.contact(carol)!!), it)!!
        }
        phone.await { group.serverUid != null }

        // The chat opens its settings as BaseActivity.openGroupRoom does.
        val screen = Robolectric.buildActivity(GroupRoomActivity::class.java,
            Intent(app, GroupRoomActivity::class.java).putExtra("EXTRA_ROOM_UID", group.uid)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("Team", screen.findViewById<TextView>(R.id.titleTextView).text.toString())
        assertTrue(list.rows().flatMap { it.texts() }.containsAll(listOf("Bob", "Carol")))

        // Everyone is in the group already, so adding friends shares the group's invitation link.
        list.tap(app.getString(R.string.contact_invite_friends_button))
        // Peeks without consuming, so the started share intent is still there for
        // nextStartedActivity on the following line.
        phone.await { shadowOf(screen).peekNextStartedActivity() != null }
        val shared = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Only the presence of the dop= parameter in the shared text is checked, not the whole
        // link.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("dop="))

        list.tap(app.getString(R.string.mute_notifications))
        phone.await { group.isMuted && list.rows().any { app.getString(R.string.unmute_notifications) in it.texts() } }

        screen.findViewById<android.view.View>(R.id.editImageView).performClick()
        phone.await { screen.supportFragmentManager.fragments.any { it is EditRoomNameDialogFragment } }
        val rename = screen.supportFragmentManager.fragments.filterIsInstance<EditRoomNameDialogFragment>().first()
        rename.requireView().findViewById<TextInputEditText>(R.id.textInputEditName).setText("Team 2")
        (rename.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        phone.await { screen.findViewById<TextView>(R.id.titleTextView).text.toString() == "Team 2" }
        // The new name must also be stored on the Realm room, not only shown in the title.
        assertEquals("Team 2", group.name)

        // A picture picked in the gallery becomes the group's photo.
        val picture = Gallery.pick(app)
        // The storage permission is granted before the camera tap, after which an activity start
        // is expected.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        screen.findViewById<android.view.View>(R.id.cameraImageView).performClick()
        phone.await { shadowOf(screen).peekNextStartedActivity() != null }
        // Feeds the started intent back as an OK result whose data is the gallery uri.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivity, Activity.RESULT_OK, Intent().setData(picture))
        // The photo counts as set once ImageLoader holds an image under the group's server uid.
        phone.await { ImageLoader.isImageForKeyAvailable(group.serverUid) }

        list.tap(app.getString(R.string.exit_group))
        // confirmAlert presses the positive button of the latest alert, so it must follow directly
        // the tap that shows the confirmation.
        confirmAlert()
        phone.await { group.hasLeft() && list.rows().any { app.getString(R.string.delete_chat) in it.texts() } }

        list.tap(app.getString(R.string.delete_chat))
        confirmAlert()
        phone.await { screen.isFinishing }
        // Deleting ends the screen with RESULT_OK and the close-room extra set to true. The false
        // default makes a missing extra fail the check.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(shadowOf(screen).resultIntent.getBooleanExtra("EXTRA_CLOSE_ROOM_AFTER_DELETE", false))
    }
}
