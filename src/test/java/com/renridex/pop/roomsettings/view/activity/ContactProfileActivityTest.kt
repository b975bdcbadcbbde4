/*
 * Exercises the contact profile screen against a ChatPhone on which three numbers sign up.
 * Contacts are added for the first two, and a group and a direct room are created with them. The
 * screen is then opened on the first contact's uid. Rows are found by their visible text through
 * the rows, texts and tap helpers, so each check reads what the screen shows. The steps must stay
 * in order because each one changes the direct room that the next one checks: mute, then block,
 * which removes the mute row, then report and rename.
 */
package com.renridex.pop.roomsettings.view.activity

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.renridex.pop.R
import com.renridex.pop.editname.EditContactNameDialogFragment
import com.renridex.pop.roomSettings.view.activity.ContactProfileActivity
import com.renridex.pop.roomsettings.rows
import com.renridex.pop.roomsettings.tap
import com.renridex.pop.roomsettings.texts
import com.renridex.poplib.manager.ChatPhone
import com.renridex.poplib.manager.POPApiManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.model.realmPersisted.RoomR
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContactProfileActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aContactsProfileShowsPhoneFlagAndGroupsAndMutesBlocksReportsAndRenames() {
        val phone = ChatPhone(app)
        val bob = phone.signUp("+33626000002")
        val carol = phone.signUp("+33626000003")
        phone.signUp("+33626000001")
        // The add-contact callbacks are ignored. The next step waits until both contacts are
        // present on the phone instead.
        for (number in listOf("+33626000002", "+33626000003")) POPApiManager.addContact(number) { _, _ -> }
        phone.await { phone.contact(bob) != null && phone.contact(carol) != null }
        lateinit var direct: RoomR
        // Both rooms are created in one Realm transaction. direct is lateinit because it is
        // assigned inside the lambda and read after it.
        POPRealmManager.realm.executeTransaction {
            val chat = POPChatManager.getInstance(app)
            chat.createEmptyRoom("Team", arrayListOf(phone.contact(bob)!!, phone.contact(carol)!!), it)
            direct = chat.createEmptyDirectRoom(phone.contact(bob)!!, it)!!
        }
        // Waits for the direct room's server uid before the profile opens, so the mute and block
        // actions run on a room that has one.
        phone.await { direct.serverUid != null }

        // A participant tapped in a group's settings opens as BaseActivity.openContactProfile does.
        val screen = Robolectric.buildActivity(ContactProfileActivity::class.java,
            Intent(app, ContactProfileActivity::class.java).putExtra("EXTRA_CONTACT_UID", bob)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val phoneRow = list.rows().first { "+33626000002" in it.texts() }
        // A +33 number's row must carry an image created from flag_fr, checked through the
        // drawable's resource id.
        assertEquals(R.drawable.flag_fr, shadowOf(phoneRow.findViewById<ImageView>(R.id.countryImageView).drawable).createdFromResId)
        assertTrue(list.rows().any { it.texts().containsAll(listOf(app.getString(R.string.groups_in_common), "Team")) })

        list.tap(app.getString(R.string.mute_notifications))
        // Checks both the room's flag and the row label, so the list must have rebound after the
        // change.
        phone.await { direct.isMuted && list.rows().any { app.getString(R.string.unmute_notifications) in it.texts() } }

        // Blocking takes the mute option away.
        list.tap(app.getString(R.string.block_room))
        phone.await { direct.isBlockedRoom() && list.rows().any { app.getString(R.string.unblock_room) in it.texts() } }
        assertFalse(list.rows().any { app.getString(R.string.unmute_notifications) in it.texts() })

        list.tap(app.getString(R.string.report_contact))
        // The report is started as an intent whose EXTRA_INTENT holds the mail intent. Its mailto
        // data must include the contact's uid.
        val mail = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto", mail.data!!.scheme)
        assertTrue(mail.data.toString().contains(bob))

        screen.findViewById<View>(R.id.editImageView).performClick()
        // The rename dialog is a fragment added through the fragment manager, so the test waits
        // until it is attached before reaching into its view.
        phone.await { screen.supportFragmentManager.fragments.any { it is EditContactNameDialogFragment } }
        val names = screen.supportFragmentManager.fragments.filterIsInstance<EditContactNameDialogFragment>().first()
        names.requireView().findViewById<TextInputEditText>(R.id.textInputEditFirstName).setText("Bobby")
        names.requireView().findViewById<TextInputEditText>(R.id.textInputEditLastName).setText("Brown")
        (names.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The title becomes the first and last names joined by a space.
        phone.await { screen.findViewById<TextView>(R.id.titleTextView).text.toString() == "Bobby Brown" }
    }
}
