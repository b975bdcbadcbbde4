/*
 * Checks the link preview's menu and forward actions. A ChatPhone signs up Bob, Carol and Alice,
 * adds Bob and Carol as contacts, opens a direct room with each and sends a link with a red
 * picture to Bob's room. The preview screen is then opened on that link's session. Copy, save and
 * share are each reached through the open button's popup menu. Forwarding through the second popup
 * sends the link to Carol's room and finishes the screen with that room's uid.
 */
package com.renridex.pop.preview.view.activity

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.renridex.pop.R
import com.renridex.pop.home.view.custom.CustomToast
import com.renridex.pop.roomsettings.signUp
import com.renridex.poplib.manager.ChatPhone
import com.renridex.poplib.manager.POPApiManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.model.realmPersisted.RoomR
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PreviewActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aLinksPreviewCopiesItsAddressSavesItsPictureSharesItAndSendsItToAnotherRoom() {
        val phone = ChatPhone(app)
        val bob = phone.signUp("+33631000002", "Bob")
        val carol = phone.signUp("+33631000003", "Carol")
        phone.signUp("+33631000001", "Alice")
        for (number in listOf("+33631000002", "+33631000003")) POPApiManager.addContact(number) { _, _ -> }
        phone.await { phone.contact(bob) != null && phone.contact(carol) != null }
        val chat = POPChatManager.getInstance(app)
        val realm = POPRealmManager.realm
        lateinit var withBob: RoomR
        lateinit var withCarol: RoomR
        // Both rooms are made in one transaction; their server uids come later, so the next wait
        // is for both.
        realm.executeTransaction {
            withBob = chat.createEmptyDirectRoom(phone.contact(bob)!!, it)!!
            withCarol = chat.createEmptyDirectRoom(phone.contact(carol)!!, it)!!
        }
        phone.await { withBob.serverUid != null && withCarol.serverUid != null }
        val picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        realm.executeTransaction {
            chat.sendMessage(withBob, "Look", "https://news.example/story-1", 0.5, 0.2, "<html><body>Story</body></html>", null, picture, it)
        }
        // The session counts as sent once the server has given it a uid.
        phone.await { chat.getSessions(withBob.serverUid!!, false, realm).any { it.uidServer != null } }
        val link = chat.getSessions(withBob.serverUid!!, false, realm).first()

        // The chat opens a link's preview with its session.
        val screen = Robolectric.buildActivity(PreviewActivity::class.java,
            Intent(app, PreviewActivity::class.java).putExtra("EXTRA_SESSION_UID", link.uid)).setup().get()
        assertEquals("https://news.example/story-1", screen.findViewById<TextView>(R.id.domainTextView).text.toString())
        // Opens the menu afresh for each action, then taps the given item in the popup shown last.
        fun action(id: Int) {
            screen.findViewById<ImageButton>(R.id.openImageButton).performClick()
            phone.await { shadowOf(app).latestPopupWindow?.isShowing == true }
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id).performClick()
        }

        action(R.id.copyUrlTextView)
        // The clipboard is read back through the same system service the screen writes to.
        phone.await { (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip != null }
        assertEquals("https://news.example/story-1",
            (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString())

        action(R.id.saveImageTextView)
        // The save is only confirmed by the custom toast's text, so the wait matches that text to
        // the gallery message.
        phone.await { (ShadowToast.getLatestToast()?.view as? CustomToast)?.content == app.getString(R.string.selection_save_gallery) }

        action(R.id.sendPovTextView)
        // Share starts a chooser, and the intent inside it carries the link as its text.
        val shared = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://news.example/story-1", shared.getStringExtra(Intent.EXTRA_TEXT))

        // Forwarded to the room with Carol, the link goes out there and the preview opens that room.
        screen.findViewById<ImageButton>(R.id.forwardImageButton).performClick()
        phone.await { shadowOf(app).latestPopupWindow?.isShowing == true }
        val rooms = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.forwardListView)
        // Position 0 must be Carol's room, as the uid asserted below requires.
        rooms.performItemClick(null, 0, 0)
        phone.await { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(withCarol.serverUid, shadowOf(screen).resultIntent.getStringExtra("EXTRA_OPEN_ROOM_UID"))
        // The forwarded link must also reach the server in Carol's room.
        phone.await { chat.getSessions(withCarol.serverUid!!, false, realm).any { it.uidServer != null } }
    }
}
