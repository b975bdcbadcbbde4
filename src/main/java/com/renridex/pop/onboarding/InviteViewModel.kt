/*
 * Holds the invitation being shared during onboarding and turns it into a share link.
 * setInvitation must run first to store the invitation id, room uid and room name.
 * generateInviteLink then asks POPBranchManager for a link and emits it through inviteLink, and
 * finishInvite emits the room uid through roomUidResult. Each step also sends its own analytics
 * event, and isSent survives recreation through saveState and restoreState.
 */
package com.renridex.pop.onboarding

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPBranchManager
import com.renridex.poplib.manager.POPVariationManager

class InviteViewModel(application: Application) : AndroidViewModel(application) {
    private var invitationId: String? = null
    private var roomUid: String? = null
    private var roomName: String? = null
    /**
     * Becomes true only inside the link callback, and is saved and restored under isSentKey.
     */
    var isSent = false
    class InviteLinkData(val link: String, val roomName: String?, val fromLink: Boolean)
    private val linkEvent = MutableLiveData<InviteLinkData>()
    val inviteLink = linkEvent.toSingleEvent()

    private val roomUidTrigger = MutableLiveData<String?>()
    val roomUidResult = roomUidTrigger.toSingleEvent()
    private val isSentKey = "restoreIsSentKey"

    fun finishInvite(skip: Boolean = false) {
        val analytics = POPAnalyticsManager.getInstance(getApplication<Application>())
        if (skip) {
            analytics.sendOnBoardingInviteSkip()
        } else {
            analytics.sendOnBoardingInviteDone()
        }

        // May emit null when setInvitation got no room uid.
        roomUidTrigger.value = roomUid
    }

    fun generateInviteLink(fromLink: Boolean) {
        val invitationId = this.invitationId
        val roomUUID = roomUid
        val roomName = roomName
        val analytics = POPAnalyticsManager.getInstance(getApplication<Application>())
        analytics.sendOnBoardingInviteAction()
        // Without both ids nothing is emitted, and only the action event above is sent.
        if (invitationId != null && roomUUID != null) {
            POPBranchManager.getMVPInvitationLink(
                getApplication<Application>(), invitationId, roomUUID, roomName
            ) { link: String ->
                isSent = true
                // The link data carries roomName and fromLink as they were when the request was
                // made, not as they are when the link arrives.
                linkEvent.value = InviteLinkData(link, roomName, fromLink)
            }
        }
    }

    fun restoreState(savedInstance: Bundle?) {
        // A null bundle leaves isSent unchanged, and a bundle without the key yields false.
        val value = savedInstance?.getBoolean(isSentKey) ?: return
        isSent = value
    }

    fun saveState(savedInstance: Bundle) {
        savedInstance.putBoolean(isSentKey, isSent)
    }

    fun shouldShowChatBot2() : Boolean {
        return POPVariationManager.getInstance(getApplication<Application>()).shouldShowChatBot()
    }

    fun getRoomName() = roomName

    fun setInvitation(
        invitationId: String?,
        roomUid: String?,
        roomName: String?
    ) {
        this.invitationId = invitationId
        this.roomUid = roomUid
        this.roomName = roomName

        val analytics = POPAnalyticsManager.getInstance(getApplication<Application>())
        analytics.sendOnBoardingInvite()
    }
}
