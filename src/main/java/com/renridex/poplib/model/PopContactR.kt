package com.renridex.poplib.model

import android.content.Context
import com.renridex.poplib.helpers.DateUtils
import com.renridex.poplib.helpers.UserRoomColor
import com.renridex.poplib.model.realmPersisted.ContactR
import com.renridex.poplib.model.realmPersisted.LocalContactR
import com.renridex.poplib.model.realmPersisted.RoomR
import com.renridex.poplib.model.realmPersisted.SessionR
import io.realm.Realm

/**
 * One row of the contact and room lists, built from a Pop contact, a room or a contact of the
 * phone's address book. It is not stored.
 */
class PopContactR {
    var uid: String? = null
    var name: String? = null
    var lname: String = ""
    var phoneNumbers: List<String> = emptyList()
    /** TYPE_RECENT, TYPE_FRIENDS, 3 for a contact of the phone's address book or 4 for a Pop contact. */
    var TYPE: Int = TYPE_FRIENDS
    var isGroup = false
    var group: List<PopContactR> = emptyList()
    var contact: ContactR? = null
    var localContact: LocalContactR? = null
    var roomUid: String? = null
    var roomServerUid: String? = null
    var color: UserRoomColor? = null
    var isWhatsAppNumber = false
    var isBlocked = false
    var isMuted = false
    var lastMessageDate: String? = null
    var unreadSessions = 0
    var sendingStatus: SessionR.eSessionSendingStatus? = null
    var selected = false

    companion object {
        const val TYPE_RECENT = 1
        const val TYPE_FRIENDS = 2

        /**
         * A Pop contact, with the direct room the user shares with it, if there is one.
         */
        fun fromContacts(contact: ContactR, type: Int, realm: Realm): PopContactR = PopContactR().apply {
            uid = contact.uid
            name = contact.firstName
            lname = contact.getLastName()
            phoneNumbers = listOfNotNull(contact.phone)
            TYPE = type
            this.contact = contact
            color = contact.getLocalColor(realm)
            isBlocked = contact.isBlocked
            realm.where(RoomR::class.java).equalTo("isDirect", true).equalTo("contacts.uid", contact.uid).findFirst()?.let {
                roomUid = it.uid
                roomServerUid = it.serverUid
                isMuted = it.isMuted
            }
        }

        fun fromRoom(room: RoomR, type: Int, realm: Realm, context: Context): PopContactR = PopContactR().apply {
            uid = room.uid
            name = room.getRoomName(context)
            TYPE = type
            isGroup = !room.isDirectRoom()
            group = room.contacts.map { fromContacts(it, type, realm) }
            contact = room.directRoomOtherContributor()
            phoneNumbers = listOfNotNull(contact?.phone)
            roomUid = room.uid
            roomServerUid = room.serverUid
            color = contact?.getLocalColor(realm)
            isBlocked = room.isBlockedRoom()
            isMuted = room.isMuted
            lastMessageDate = room.mtime?.let { DateUtils.getTimeStringSmall(java.sql.Date(it.time)) }
            unreadSessions = room.getNumberUnreadSessions(context)
            sendingStatus = room.getLastSession(true)?.getSendingStatus(context)
        }

        /**
         * A contact of the phone's address book; it has no Pop contact until one is made for it.
         */
        fun fromLocalContacts(localContact: LocalContactR, type: Int, realm: Realm): PopContactR = PopContactR().apply {
            uid = localContact.uid
            name = localContact.name
            phoneNumbers = listOf(localContact.phone)
            TYPE = type
            this.localContact = localContact
            isWhatsAppNumber = localContact.hasWhatsapp
        }
    }
}
