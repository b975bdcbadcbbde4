/*
 * Takes a group room and a direct room through every room action against the backend: rename,
 * adding a member, mute and unmute, block and unblock, deletion, an invitation link, leaving, and
 * joining through that link. Five accounts are signed up. The last one owns the rooms, three are
 * added as contacts, and one joins only by invitation. Each manager call reports through a
 * callback and the server applies it later, so every step waits with phone.await on the callback
 * value and, where needed, on the local room state.
 */
package com.renridex.poplib.manager

import android.app.Application
import android.net.Uri
import com.renridex.poplib.model.realmPersisted.RoomR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class POPRoomManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aRoomIsRenamedMutedBlockedGrownJoinedByInvitationLeftAndDeleted() {
        val phone = ChatPhone(app)
        val bob = phone.signUp("+33622000002")
        val carol = phone.signUp("+33622000003")
        val dave = phone.signUp("+33622000004")
        // This number is never added as a contact. Its account reaches the group only through the
        // invitation link.
        phone.signUp("+33622000005")
        // The account signed up last is the one that adds the contacts and calls the room managers
        // until logIn switches numbers.
        phone.signUp("+33622000001")
        for (number in listOf("+33622000002", "+33622000003", "+33622000004")) POPApiManager.addContact(number) { _, _ -> }
        phone.await { listOf(bob, carol, dave).all { phone.contact(it) != null } }

        val rooms = POPRoomManager.getInstance(app)
        val chat = POPChatManager.getInstance(app)
        lateinit var group: RoomR
        lateinit var direct: RoomR
        POPRealmManager.realm.executeTransaction { r ->
            group = chat.createEmptyRoom("Team", arrayListOf(phone.contact(bob)!!), r)!!
            direct = chat.createEmptyDirectRoom(phone.contact(carol)!!, r)!!
        }
        phone.await { group.serverUid != null && direct.serverUid != null }
        val groupUid = group.serverUid!!
        val directUid = direct.serverUid!!

        // renamed stays null until the callback runs, so a false answer also ends the wait. The
        // name is then checked separately.
        var renamed: Boolean? = null
        rooms.updateRoom(groupUid, "Team 2") { renamed = it }
        phone.await { renamed != null }
        assertEquals("Team 2", group.name)

        var added = false
        // The callback value is ignored. The wait also requires dave to appear among the group's
        // contacts, which only the sync brings.
        rooms.addContactsToRoom(groupUid, arrayListOf(dave)) { added = true }
        phone.await { added && group.contacts.any { it.uid == dave } }

        var muted: Boolean? = null
        rooms.markAsMuted(groupUid) { muted = it }
        // The callback result and the room's own isMuted must both agree before the test moves on.
        phone.await { muted == true && group.isMuted }
        var unmuted: Boolean? = null
        rooms.markAsUnmuted(groupUid) { unmuted = it }
        phone.await { unmuted == true && !group.isMuted }

        var blocked = false
        rooms.markAsBlocked(directUid) { blocked = true }
        phone.await { blocked }
        // Blocking the direct room is expected to mark its other member, carol, as blocked too.
        assertTrue(direct.isBlockedRoom())
        assertTrue(phone.contact(carol)!!.isBlocked)
        var unblocked = false
        rooms.markAsUnblocked(directUid) { unblocked = true }
        phone.await { unblocked }
        assertFalse(direct.isBlockedRoom())

        // Deleted once the room's last updates have arrived, which would bring it back.
        phone.settle()
        var deleted = false
        rooms.markAsDeleted(directUid, true) { deleted = true }
        phone.await { deleted }
        // Once the room is deleted, getRoom returns null for it.
        assertNull(rooms.getRoom(directUid))

        var dop: String? = null
        rooms.getRoomInvitationDop(groupUid) { dop = it }
        phone.await { dop != null }
        var link: String? = null
        // link is filled by the callback and is used below without a wait, so the callback is
        // expected to have run by then.
        POPBranchManager.getMVPInvitationLink(app, dop!!, groupUid, "Team 2") { link = it }

        // Bob sees the new name and the new member, then leaves.
        phone.logIn("+33622000002")
        phone.await { rooms.getRoom(groupUid)?.contacts?.any { it.uid == dave } == true }
        assertEquals("Team 2", rooms.getRoom(groupUid)!!.name)
        var left: Boolean? = null
        rooms.leave(groupUid) { left = it }
        phone.await { left == true }
        // After leaving, the room stays in Bob's store and reports hasLeft rather than
        // disappearing.
        assertTrue(rooms.getRoom(groupUid)!!.hasLeft())

        // Erin, who is in no room, opens the invitation link and joins through it.
        phone.logIn("+33622000005")
        // openInvite is expected to record the link, which hasInvite then reports. The join itself
        // goes through useInvitation with the dop read from the link's query.
        POPBranchManager.openInvite(Uri.parse(link))
        assertTrue(POPBranchManager.hasInvite(app))
        var joined = false
        POPApiManager.useInvitation(Uri.parse(link).getQueryParameter("dop")!!) { hasJoined, _, _ -> joined = hasJoined }
        // joined is asserted straight after the call, so useInvitation's callback is expected to
        // run before the call returns.
        assertTrue(joined)
        phone.await { rooms.getRoom(groupUid)?.contacts?.any { it.uid == dave } == true }
        assertEquals("Team 2", rooms.getRoom(groupUid)!!.name)
    }
}
