/*
 * Builds a room with two shared links and checks that the media library lists them by date. A
 * ChatPhone signs up Bob and Alice, adds Bob as a contact, opens a direct room once the contact
 * exists and sends two links with page titles; each step waits for the server's answer. One link
 * is then back-dated a year and the library is opened on the room's server uid. Its rows must show
 * the recent header, the newer story, the year header and the older story, in that order. Tapping
 * a story finishes the screen with that session's server uid.
 */
package com.renridex.pop.medialibrary.view.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.roomsettings.rows
import com.renridex.pop.roomsettings.signUp
import com.renridex.pop.roomsettings.tap
import com.renridex.pop.roomsettings.texts
import com.renridex.poplib.manager.ChatPhone
import com.renridex.poplib.manager.POPApiManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.model.realmPersisted.RoomR
import com.renridex.poplib.model.realmPersisted.SessionR
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaLibraryActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aRoomsLinksAreListedByDateAndOneIsOpened() {
        val phone = ChatPhone(app)
        val bob = phone.signUp("+33632000002", "Bob")
        phone.signUp("+33632000001", "Alice")
        POPApiManager.addContact("+33632000002") { _, _ -> }
        phone.await { phone.contact(bob) != null }
        val chat = POPChatManager.getInstance(app)
        val realm = POPRealmManager.realm
        lateinit var room: RoomR
        // The room is created in the transaction's realm; the lateinit is set there and read after
        // the commit.
        realm.executeTransaction { room = chat.createEmptyDirectRoom(phone.contact(bob)!!, it)!! }
        // The server uid only exists once the server has made the room, and both the sends and the
        // library are keyed on it.
        phone.await { room.serverUid != null }
        val picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        for (n in listOf("one", "two")) realm.executeTransaction {
            // The page's title travels in the link's payload, as the chat input puts it there.
            chat.sendMessage(room, null, "https://news.example/$n", 0.5, 0.2, "<html></html>",
                SessionR.updatePageTitleFromPayload(null, "Story $n"), picture, it)
        }
        // Waits until both links have a server uid, so each one was accepted before its ctime is
        // changed.
        phone.await { chat.getSessionsWithPov(room.serverUid!!, realm).count { it.uidServer != null } == 2 }
        // The first link was shared a year ago.
        val old = chat.getSessionsWithPov(room.serverUid!!, realm).first { it.povUrl.endsWith("one") }
        val lastYear = Calendar.getInstance().apply { add(Calendar.YEAR, -1) }
        // Changed inside a transaction, as realm objects may only be written inside one.
        realm.executeTransaction { old.ctime = Date(lastYear.timeInMillis) }

        // The chat opens the room's library.
        val screen = Robolectric.buildActivity(MediaLibraryActivity::class.java, Intent(app, MediaLibraryActivity::class.java)
            .putExtra("EXTRA_MEDIA_LIBRARY_ROOM_UUID", room.serverUid)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.mediaLibraryRecyclerView)
        // The domain line of each row is filtered out, leaving headers and titles: "Story two"
        // under the recent header, and "Story one" under the year it was moved back to.
        assertEquals(listOf(app.getString(R.string.media_library_recent_header), "Story two", "${lastYear.get(Calendar.YEAR)}", "Story one"),
            list.rows().flatMap { it.texts() }.filter { it != "news.example" })

        list.tap("Story one")
        phone.await { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The result carries the server uid of the tapped session, not its local uid.
        assertEquals(old.uidServer, shadowOf(screen).resultIntent.getStringExtra(MediaLibraryActivity.EXTRA_OPEN_SESSION_UID))
    }
}
