package com.renridex.poplib.model.realmPersisted

/**
 * The "status" of an entry in the account sync: the contact shares an open room with the user, or
 * a closed one. Any other status means the contact is blocked.
 */
enum class ContactStatus(val value: Int) {
    room(1),
    room_closed(2)
}
