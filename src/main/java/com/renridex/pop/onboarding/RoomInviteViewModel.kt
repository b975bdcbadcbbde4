/*
 * Creates an empty invitation room and polls the local database until the room has a server uid.
 * It then updates the room with the chosen name and emits the invite details. The inProgress flag
 * blocks a second creation while one runs. It is reset here only when creation fails; otherwise
 * the caller resets it through setInProgress. Success and failure reach the UI as separate
 * LiveData events.
 */
package com.renridex.pop.onboarding

import android.app.Application
import android.os.Handler
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.model.realmPersisted.SessionR
import io.realm.Realm

class RoomInviteViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Data handed to the UI once the room is ready to share.
     */
    class RoomInvite(val invitationId: String, val roomUid: String, val roomName: String)

    /**
     * Stored by createInvitationRoom and read by joinRoom after polling ends.
     */
    private var roomName: String? = null
    private var inProgress = false
    private val invitationSource = MutableLiveData<RoomInvite>()
    val invitations: LiveData<RoomInvite> = invitationSource.toSingleEvent()
    private val failedSource = MutableLiveData<Unit>()
    val failed: LiveData<Unit> = failedSource.toSingleEvent()

    val stepCode = 17

    // Retries every 500 ms (at most 50 times) until the room has its server uid
    private fun joinRoom(roomUid: String?, attempt: Int) {
        // A null uid fails at once instead of polling.
        roomUid ?: run {
            failedSource.value = Unit
            return
        }
        // Attempts 0 through 50 run, so polling gives up after about 25 seconds.
        if (attempt > 50) {
            failedSource.value = Unit
            return
        }
        val realm = Realm.getDefaultInstance()
        val room = SessionR.findInDb(roomUid, realm)
        val uidServer = room?.uidServer
        // The realm is closed before the retry is posted, so each attempt opens and closes its own
        // instance.
        if (uidServer == null || uidServer.isEmpty()) {
            realm.close()
            Handler().postDelayed({
                joinRoom(roomUid, attempt + 1)
            }, 500)
        } else {
            val roomServerUid = room?.roomServerUid
            val invitationId = room?.invitationId
            realm.close()
            // Copying the field to a local val lets the null check below smart-cast it.
            val roomName = roomName
            // The current chat room is stored even if a missing value below leads to failure.
            POPSharedPreferencesManager.currentChatRoom = roomServerUid
            if (invitationId != null && roomServerUid != null && roomName != null) {
                // The invite is emitted only from updateRoom's callback.
                POPRoomManager.getInstance(getApplication()).updateRoom(roomServerUid, roomName) {
                    invitationSource.value = RoomInvite(invitationId, roomServerUid, roomName)
                }
            } else {
                failedSource.value = Unit
            }
        }
    }

    fun createInvitationRoom(roomName: String) {
        if (inProgress) return
        this.roomName = roomName
        inProgress = true
        // joinRoom's first attempt runs inside this transaction; later attempts come from the
        // posted Handler callbacks.
        POPRealmManager.realm.executeTransaction { realm ->
            val room = POPChatManager.getInstance(getApplication()).createEmptyInvitationRoom(realm)
            if (room == null) {
                failedSource.value = Unit
                setInProgress(false)
            } else {
                joinRoom(room.uid, 0)
            }
        }
    }

    fun setInProgress(value: Boolean) {
        inProgress = value
    }

    fun trackOnboardingRoom() {
        POPAnalyticsManager.getInstance(getApplication()).sendOnBoardingRoom()
    }

}
