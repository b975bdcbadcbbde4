package com.renridex.pop.bottomSheet.view.fragment

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.renridex.pop.AppTestRunner
import com.renridex.pop.R
import com.renridex.pop.capture.model.ChatInputViewModel
import com.renridex.pop.chat.messages.ChatInputFragment
import com.renridex.pop.chat.messages.ChatMessagesFragment
import com.renridex.pop.chat.overlay2.ChatOverlayFragment
import com.renridex.pop.chat.view.custom.ChatRoomInfo
import com.renridex.pop.createWebchat.view.activity.CreateWebchatActivity
import com.renridex.pop.medialibrary.view.activity.MediaLibraryActivity
import com.renridex.pop.onboarding.view.activity.OnboardingRoomActivity
import com.renridex.pop.preview.view.activity.PreviewActivity
import com.renridex.pop.chatselection.ChatSelectionHeaderFragment
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.openHome
import com.renridex.pop.panel
import com.renridex.pop.roomselector.views.RoomChipView
import com.renridex.pop.roomsettings.PhoneBook
import com.renridex.pop.roomsettings.confirmAlert
import com.renridex.pop.roomsettings.rows
import com.renridex.pop.roomsettings.selectRoom
import com.renridex.pop.roomsettings.signUp
import com.renridex.pop.roomsettings.texts
import com.renridex.pop.utils.DateUtils2
import com.renridex.poplib.manager.ChatPhone
import com.renridex.poplib.manager.POPApiManager
import com.renridex.poplib.manager.POPBrowserTabManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.model.realmPersisted.LocalContactR
import com.renridex.poplib.model.realmPersisted.RoomR
import com.renridex.poplib.model.realmPersisted.SessionR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowAlertDialog
import standin.server.BackendServer
import java.time.Duration
import java.util.Locale

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ChatBottomSheetFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var phone: ChatPhone

    /** Ann's rooms with Bob and with Carl (server uids); Bob has written "Hi Ann" in his, then sent link if given. Ann is logged in. */
    private fun annWithBobAndCarl(number: String, link: String? = null): Pair<String, String> {
        phone = ChatPhone(app)
        val bob = phone.signUp("${number}2", "Bob")
        val carl = phone.signUp("${number}3", "Carl")
        phone.signUp("${number}1", "Ann")
        POPApiManager.addContact("${number}2") { _, _ -> }
        POPApiManager.addContact("${number}3") { _, _ -> }
        phone.await { phone.contact(bob) != null && phone.contact(carl) != null }
        val rooms = ArrayList<RoomR>()
        POPRealmManager.realm.executeTransaction { r ->
            for (uid in listOf(bob, carl)) rooms += POPChatManager.getInstance(app).createEmptyDirectRoom(phone.contact(uid)!!, r)!!
        }
        phone.await { rooms.all { it.serverUid != null } }
        val (bobRoom, carlRoom) = rooms.map { it.serverUid!! }

        phone.logIn("${number}2")
        ChatInputViewModel(bobRoom, app).apply {
            loadRoom(); onTextChanged("Hi Ann"); dispatchInputMode()
            link?.let { onLinkSelected(it, 0.0, 0.0, null, SessionR.updatePageTitleFromPayload(null, "Pancakes"), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)); dispatchInputMode() }
        }
        phone.await { sent(bobRoom, "Hi Ann") && (link == null || sentLink(bobRoom, link)) }
        phone.logIn("${number}1")
        return bobRoom to carlRoom
    }

    private fun sent(roomUid: String, text: String) =
        POPChatManager.getInstance(app).getSessions(roomUid, false, POPRealmManager.realm).any { it.message == text && it.uidServer != null }

    private fun sentLink(roomUid: String, url: String) =
        POPChatManager.getInstance(app).getSessions(roomUid, false, POPRealmManager.realm).any { it.povUrl == url && it.uidServer != null }

    private fun popup() = shadowOf(app).latestPopupWindow.contentView

    /** Opens the messages' menu, then taps each row in the menu that the last one opened. */
    private fun ChatBottomSheetFragment.menu(vararg rows: Int) {
        child<ChatMessagesFragment>().findViewById<View>(R.id.burgerLayout).performClick()
        idleFor(100)
        for (row in rows) { popup().findViewById<View>(row).performClick(); idleFor(100) }
    }

    private fun HomeActivity.started() = shadowOf(this).nextStartedActivity

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lets the app's clock run, a tenth of a second at a time, until condition holds (ten seconds at most). */
    private fun idleUntil(condition: () -> Boolean): Boolean {
        repeat(100) { if (condition()) return true; idleFor(100) }
        return condition()
    }

    private fun HomeActivity.sheet() = panel<ChatBottomSheetFragment>()

    /** The view of the sheet's child fragment of type T. */
    private inline fun <reified T : Fragment> ChatBottomSheetFragment.child(): View =
        childFragmentManager.fragments.filterIsInstance<T>().single().requireView()

    private fun ChatBottomSheetFragment.overlayTexts() = child<ChatOverlayFragment>().texts()

    private fun ChatBottomSheetFragment.messageRows() = child<ChatMessagesFragment>().findViewById<RecyclerView>(R.id.recyclerView).rows()

    private fun ChatBottomSheetFragment.messageTexts() = messageRows().flatMap { it.texts() }

    /** The text view that shows text, among v and its children. */
    private fun View.textView(text: String): View =
        if (this is ViewGroup) (0 until childCount).mapNotNull { runCatching { getChildAt(it).textView(text) }.getOrNull() }.first()
        else takeIf { (it as? TextView)?.text?.toString()?.trim() == text } ?: throw NoSuchElementException(text)

    /** The message of the alert shown last. */
    private fun asked() = shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message.toString()

    @Test
    fun theSheetOpensOnTheRoomSwitchesRoomsShowsWhatComesInAndSendsATextTheOtherAccountReceives() {
        val (bobRoom, _) = annWithBobAndCarl("+3361300000")
        val home = openHome()
        val sheet = home.sheet()

        // It opens collapsed on the current room, and the drag handle expands and collapses it.
        val current = POPRoomManager.getInstance(app).getRoom(POPSharedPreferencesManager.currentChatRoom!!)!!
        assertEquals(current.serverUid, sheet.viewModel.getRoomUid())
        assertTrue(current.getRoomName(app) in sheet.requireView().texts())
        assertFalse(sheet.isFullScreen())
        sheet.requireView().findViewById<View>(R.id.dragView).performClick()
        idleFor(1000)
        assertTrue(sheet.isFullScreen())
        sheet.requireView().findViewById<View>(R.id.dragView).performClick()
        idleFor(1000)
        val behavior = (sheet.requireView().findViewById<View>(R.id.bottomSheetLayout).layoutParams as CoordinatorLayout.LayoutParams).behavior
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, (behavior as BottomSheetBehavior<*>).state)

        // The room selector switches to Bob's room; collapsed, Bob's unread message comes up above the sheet.
        sheet.requireView().findViewById<RoomChipView>(R.id.inputChipView).selectRoom("Bob")
        assertEquals(bobRoom, POPSharedPreferencesManager.currentChatRoom)
        assertTrue("Bob" in sheet.requireView().texts())
        assertTrue(idleUntil { sheet.overlayTexts().any { "Hi Ann" in it } })

        // Ann types and sends; her message is in the list, and reaches Bob.
        val input = sheet.child<ChatInputFragment>()
        input.findViewById<EditText>(R.id.messageEditText).setText("Hello Bob")
        input.findViewById<View>(R.id.fabButton).performClick()
        phone.await { sent(bobRoom, "Hello Bob") }
        assertTrue("Hello Bob" in sheet.overlayTexts())
        assertTrue(sheet.messageTexts().containsAll(listOf("Hi Ann", "Hello Bob")))
        // A text message's row shows no page picture above its text.
        assertFalse(sheet.messageRows().first { "Hello Bob" in it.texts() }.findViewById<View>(R.id.thumbImageView).isShown)
        phone.logIn("+33613000002")
        phone.await { POPChatManager.getInstance(app).getSessions(bobRoom, false, POPRealmManager.realm).any { it.message == "Hello Bob" && !it.isAuthor } }
    }

    @Test
    fun anEmojiIsSentMessagesGroupByDayALongPressSelectsAndBackClosesTheSheet() {
        val (bobRoom, _) = annWithBobAndCarl("+3361300001")
        val home = openHome()
        val sheet = home.sheet()
        sheet.child<ChatMessagesFragment>().findViewById<RoomChipView>(R.id.headerChipView).selectRoom("Bob")

        // The emoji key opens the sheet and the emoji keyboard; the picked emoji goes out.
        val input = sheet.child<ChatInputFragment>()
        input.findViewById<View>(R.id.emojiImageView).performClick()
        idleFor(1000)
        assertTrue(sheet.isFullScreen())
        input.findViewById<View>(R.id.emojiKeyboardContainer).textView("\uD83D\uDE00").performClick()
        input.findViewById<View>(R.id.fabButton).performClick()
        phone.await { sent(bobRoom, "\uD83D\uDE00") }

        // The day's messages sit under the day's header.
        val day = POPChatManager.getInstance(app).getSessions(bobRoom, false, POPRealmManager.realm).first().dayCreated
        val texts = sheet.messageTexts()
        val header = DateUtils2.formatRelativeDate(day, app).uppercase(Locale.getDefault())
        assertTrue(texts.indexOf(header) in 0 until texts.indexOf("Hi Ann"))

        // A long press selects a message: its details take the header's place.
        sheet.messageRows().first { "Hi Ann" in it.texts() }.textView("Hi Ann").performLongClick()
        idleFor(100)
        assertTrue(sheet.childFragmentManager.fragments.any { it is ChatSelectionHeaderFragment })

        // The back key reaches the sheet, which closes.
        repeat(3) { if (sheet.isFullScreen()) { home.onBackPressed(); idleFor(1000) } }
        assertFalse(sheet.isFullScreen())
    }

    @Test
    fun aFailedSendIsRetriedAndQuittingAGroupAndDeletingItsChatAskFirst() {
        phone = ChatPhone(app)
        phone.signUp("+33613000201", "Ann")
        // A new group goes to the server with its first message.
        val friends = POPRoomManager.getInstance(app).createRoom("Friends", arrayListOf(), arrayListOf(), false)!!.uid!!
        ChatInputViewModel(friends, app).apply { loadRoom(); onTextChanged("Hi all"); dispatchInputMode() }
        phone.await { POPRoomManager.getInstance(app).getRoom(friends)?.serverUid != null }
        val friendsUid = POPRoomManager.getInstance(app).getRoom(friends)!!.serverUid!!
        val home = openHome()
        val sheet = home.sheet()
        sheet.requireView().findViewById<RoomChipView>(R.id.inputChipView).selectRoom("Friends")

        // A message that cannot go out while the server is down asks, when tapped, to be sent again.
        val server = BackendServer.forApp()
        server.stop()
        val input = sheet.child<ChatInputFragment>()
        input.findViewById<EditText>(R.id.messageEditText).setText("Are you there?")
        input.findViewById<View>(R.id.fabButton).performClick()
        phone.await { POPChatManager.getInstance(app).getSessions(friendsUid, false, POPRealmManager.realm)
            .any { it.message == "Are you there?" && it.getSendingStatus(app) == SessionR.eSessionSendingStatus.ERROR } }
        server.start()
        sheet.messageRows().first { "Are you there?" in it.texts() }.textView("Are you there?").performClick()
        idleFor(100)
        assertEquals(app.getString(R.string.retry_sending_session), asked())
        confirmAlert()
        phone.await { sent(friendsUid, "Are you there?") }

        // The menu's "more" rows: quitting the group asks, then leaves it; its chat can then be deleted, which asks too.
        fun more(row: Int) = sheet.menu(R.id.chatPopupMoreLayout, row)
        more(R.id.chatPopupExitGroupLayout)
        assertEquals(app.getString(R.string.quit_room_confirmation, "Friends"), asked())
        confirmAlert()
        phone.await { POPRoomManager.getInstance(app).getRoom(friendsUid)!!.hasLeft() }
        more(R.id.chatPopupDeleteLayout)
        assertEquals(app.getString(R.string.delete_chat_confirmation, "Friends"), asked())
        // The menu's clear row asks before deleting the group.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        sheet.menu(R.id.chatPopupClearLayout)
        assertEquals(app.getString(R.string.delete_group_room_confirmation, "Friends"), asked())
    }

    @Test
    fun aLinkIsForwardedTheSelectorStartsChatsAndTheMenusReportBlockAndOpenTheLibraryAndPreview() {
        val link = BackendServer.forApp().url() + "pancakes"
        val (bobRoom, carlRoom) = annWithBobAndCarl("+3361300003", link)
        val home = openHome()
        val sheet = home.sheet()
        val chip = sheet.requireView().findViewById<RoomChipView>(R.id.inputChipView)

        // The room selector's "new chat" starts a room, its "more chats" opens the list of chats.
        for ((row, screen) in listOf(R.id.roomSelectorNewChat to OnboardingRoomActivity::class, R.id.roomSelectorMoreChat to CreateWebchatActivity::class)) {
            chip.chipView.performClick()
            idleFor(100)
            popup().findViewById<View>(row).performClick()
            idleFor(100)
            assertEquals(screen.java.name, home.started().component!!.className)
        }

        // Bob's link shows its picture, and comes with a forward icon, which sends it on to Carl's room.
        chip.selectRoom("Bob")
        fun linkBubble() = sheet.messageRows().first { "Pancakes" in it.texts() }
        assertTrue(linkBubble().findViewById<View>(R.id.thumbImageView).isShown)
        linkBubble().findViewById<View>(R.id.rightForwardImageView).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        idleFor(100)
        val rooms = popup().findViewById<ListView>(R.id.forwardListView)
        rooms.performItemClick(null, (0 until rooms.adapter.count).first { (rooms.adapter.getItem(it) as ChatRoomInfo).roomName.trim() == "Carl" }, 0)
        phone.await { sentLink(carlRoom, link) }

        // A tap on the link shows its actions: report writes a mail, preview opens the page's preview.
        val session = POPChatManager.getInstance(app).getSessions(bobRoom, false, POPRealmManager.realm).first { it.povUrl == link }.uid
        linkBubble().findViewById<View>(R.id.linkBubbleLinearLayout).performClick()
        idleFor(100)
        popup().findViewById<View>(R.id.sessionPopupReportLayout).performClick()
        idleFor(100)
        val mail = home.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO to "mailto", mail.action to mail.data!!.scheme)
        linkBubble().findViewById<View>(R.id.linkBubbleLinearLayout).performClick()
        idleFor(100)
        popup().findViewById<View>(R.id.sessionPopupPreviewLayout).performClick()
        idleFor(100)
        val preview = home.started()
        assertEquals(PreviewActivity::class.java.name to session, preview.component!!.className to preview.getStringExtra("EXTRA_SESSION_UID"))
        // Its download row shares the link's picture, written to the cache, as a file of the app's FileProvider.
        linkBubble().findViewById<View>(R.id.linkBubbleLinearLayout).performClick()
        idleFor(100)
        popup().findViewById<View>(R.id.sessionPopupDownloadLayout).performClick()
        phone.await { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals("content://com.renridex.pop.fileprovider/shared/tempPlayerWindowForSharing.jpg",
            home.started().getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        // A long press selects it: the header's preview button shares the link, and opens no tab.
        val tabs = POPBrowserTabManager.getInstance(app).tabs(POPRealmManager.realm).size
        linkBubble().findViewById<View>(R.id.linkBubbleLinearLayout).performLongClick()
        idleFor(100)
        sheet.child<ChatSelectionHeaderFragment>().findViewById<View>(R.id.previewImageButton).performClick()
        idleFor(100)
        assertEquals(link, home.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(tabs, POPBrowserTabManager.getInstance(app).tabs(POPRealmManager.realm).size)
        sheet.child<ChatSelectionHeaderFragment>().findViewById<View>(R.id.refreshImageButton).performClick()
        idleFor(100)

        // The menu opens the room's media library, and its "more" rows block the room without asking.
        sheet.menu(R.id.chatPopupMediaLibrary)
        val library = home.started()
        assertEquals(MediaLibraryActivity::class.java.name to sheet.viewModel.getRoomUid(), library.component!!.className to library.getStringExtra("EXTRA_MEDIA_LIBRARY_ROOM_UUID"))
        val lastAlert = ShadowAlertDialog.getLatestAlertDialog()
        sheet.menu(R.id.chatPopupMoreLayout, R.id.chatPopupReportLayout)
        phone.await { POPRoomManager.getInstance(app).getRoom(bobRoom)!!.isBlockedRoom() }
        assertSame(lastAlert, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun aPhoneContactInvitedFromTheNewChatPickerGetsAnInvitationRoomOnTheServerAndItsLinkIsShared() {
        phone = ChatPhone(app)
        phone.signUp("+33613000401", "Ann")
        POPSharedPreferencesManager.currentChatRoom = POPRoomManager.getInstance(app).createRoom("Friends", arrayListOf(), arrayListOf(), false)!!.uid
        val home = openHome()
        home.sheet().requireView().findViewById<RoomChipView>(R.id.inputChipView).chipView.performClick()
        idleFor(100)
        popup().findViewById<View>(R.id.roomSelectorMoreChat).performClick()
        idleFor(100)
        val request = home.started()

        // Eve, in the phone book and not on Pop, is invited from the picker.
        PhoneBook.holds("Eve" to "+33613000409")
        val controller = Robolectric.buildActivity(CreateWebchatActivity::class.java, request).setup()
        val picker = controller.get()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        controller.pause().resume()
        phone.await { POPRealmManager.realm.where(LocalContactR::class.java).count() > 0L }
        picker.findViewById<SearchView>(R.id.searchView).setQuery("Eve", false)
        picker.findViewById<RecyclerView>(R.id.recyclerView).rows().first { "Eve" in it.texts() }.findViewById<View>(R.id.btnSendWA).performClick()
        confirmAlert()
        phone.await { picker.isFinishing }
        shadowOf(home).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        // Her invitation room is made on the server, and the link shared carries its invitation id.
        phone.await { idleFor(100); shadowOf(home).peekNextStartedActivity() != null }
        val link = Uri.parse(home.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        val room = POPRoomManager.getInstance(app).getRoom(link.getQueryParameter("room")!!)!!
        // The server's room, back through the sync, holds Eve (a guest account until she signs up).
        assertEquals(listOf("+33613000409"), room.contacts.map { it.phone })
        var dop: String? = null
        POPApiManager.getRoomInvitationDop(room.serverUid!!) { dop = it }
        phone.await { dop != null }
        assertEquals(dop, link.getQueryParameter("dop"))
    }
}
