package com.renridex.poplib.manager

/**
 * Function that adds a list of contacts to a room.
 * @param contactsUid List of user ids you want to add.
 * @param roomUid Room id where to add the new contacts.
 * @param completion Callback to execute when operation is completed.
 */
fun POPRoomManager.addContactsToRoomCoroutine(contactsUid : ArrayList<String> , roomUid : String , completion : () -> Unit) {
    // The completion ignores the server response, so it runs even when adding fails.
    POPApiManager.addContributorsToRoom(contactsUid, roomUid , addContactsToRoomCallback(completion))
}
