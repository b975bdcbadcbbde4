package com.renridex.poplib.manager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Function that gets the new invitation id and finishes the process executing the completion
 * sending the generated invitation id.
 *
 * @param roomUid Room id where to add the invitation.
 * @param completion Callback to execute when the web request is done.
 */
fun POPRoomManager.getRoomInvitationDopCoroutine(roomUid: String, completion: (String?) -> Unit) {
    POPApiManager.getRoomInvitationDop(roomUid) { invitationId ->
        GlobalScope.launch(Dispatchers.IO) {
            // Completion runs on an IO thread, and invitationId may be null.
            completion(invitationId)
        }
    }
}
