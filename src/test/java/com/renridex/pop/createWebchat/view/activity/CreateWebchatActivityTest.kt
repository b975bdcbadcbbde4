/*
 * Exercises CreateWebchatActivity three times in one test, each on a fresh activity. First,
 * tapping a contact whose direct room is blocked raises an alert; confirming it unblocks the room
 * and returns its server uid. Second, searching and tapping a contact with no room creates one and
 * returns that room's local uid. Third, once READ_CONTACTS is granted and the activity resumes, a
 * phone-book entry not on the service gets an invite button. Confirming the invite returns
 * RESULT_OK with the stored local contact's uid.
 */
package com.renridex.pop.createWebchat.view.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.widget.Button
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.roomsettings.PhoneBook
import com.renridex.pop.roomsettings.confirmAlert
import com.renridex.pop.roomsettings.rows
import com.renridex.pop.roomsettings.signUp
import com.renridex.pop.roomsettings.tap
import com.renridex.pop.roomsettings.texts
import com.renridex.poplib.manager.ChatPhone
import com.renridex.poplib.manager.POPApiManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.model.realmPersisted.LocalContactR
import com.renridex.poplib.model.realmPersisted.RoomR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CreateWebchatActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun theNewChatPickerUnblocksAndOpensARoomCreatesOneFoundBySearchAndInvitesFromThePhoneBook() {
        val phone = ChatPhone(app)
        val bob = phone.signUp("+33627000002", "Bob")
        val dave = phone.signUp("+33627000004", "Dave")
        phone.signUp("+33627000001", "Alice")
        for (number in listOf("+33627000002", "+33627000004")) POPApiManager.addContact(number) { _, _ -> }
        phone.await { phone.contact(bob)?.firstName == "Bob" && phone.contact(dave)?.firstName == "Dave" }
        lateinit var daveRoom: RoomR
        // The room is made first so there is one to block; the lambda's Realm is the
        // transaction's.
        POPRealmManager.realm.executeTransaction { daveRoom = POPChatManager.getInstance(app).createEmptyDirectRoom(phone.contact(dave)!!, it)!! }
        phone.await { daveRoom.serverUid != null }
        var blocked = false
        // markAsBlocked reports through its callback, which flips the flag that await polls.
        POPRoomManager.getInstance(app).markAsBlocked(daveRoom.serverUid!!) { blocked = true }
        phone.await { blocked }

        // Dave's room is blocked: the picker asks to unblock it, then opens it.
        var picker = Robolectric.buildActivity(CreateWebchatActivity::class.java).setup().get()
        picker.findViewById<RecyclerView>(R.id.recyclerView).tap("Dave")
        // Answers the alert that the tap on a blocked room raised.
        confirmAlert()
        phone.await { picker.isFinishing }
        assertFalse(daveRoom.isBlockedRoom())
        // This case returns the room's server uid, while the new-room case below returns its local
        // uid.
        assertEquals(daveRoom.serverUid, shadowOf(picker).resultIntent.getStringExtra("EXTRA_SELECTED_ROOM_UID"))

        // Bob, found by searching, has no room yet: one is made for him.
        picker = Robolectric.buildActivity(CreateWebchatActivity::class.java).setup().get()
        // Passing false filters the list without submitting the query.
        picker.findViewById<SearchView>(R.id.searchView).setQuery("Bo", false)
        picker.findViewById<RecyclerView>(R.id.recyclerView).tap("Bob")
        phone.await { picker.isFinishing }
        // The tap created this room, so it can now be found by the contact.
        val bobRoom = POPRoomManager.getInstance(app).getRoom(phone.contact(bob)!!)!!
        assertEquals(bobRoom.uid, shadowOf(picker).resultIntent.getStringExtra("EXTRA_SELECTED_ROOM_UID"))

        // Once the phone book may be read, Eve, who is not on Pop, can be invited.
        PhoneBook.holds("Eve" to "+33627000009")
        val controller = Robolectric.buildActivity(CreateWebchatActivity::class.java).setup()
        picker = controller.get()
        // The permission is granted after setup, so the screen sees it only on the next resume.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        controller.pause().resume()
        // Resuming imports the phone book into LocalContactR; the search needs those rows.
        phone.await { POPRealmManager.realm.where(LocalContactR::class.java).count() > 0L }
        picker.findViewById<SearchView>(R.id.searchView).setQuery("Eve", false)
        // The row is found by its text; first() fails if no row shows Eve.
        val eve = picker.findViewById<RecyclerView>(R.id.recyclerView).rows().first { "Eve" in it.texts() }
        eve.findViewById<Button>(R.id.btnSendWA).performClick()
        confirmAlert()
        phone.await { picker.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // findFirst is Eve's record, since the phone book holds only her.
        assertEquals(POPRealmManager.realm.where(LocalContactR::class.java).findFirst()!!.uid,
            shadowOf(picker).resultIntent.getStringExtra("EXTRA_INVITE_LOCAL_CONTACT_UID"))
    }
}
