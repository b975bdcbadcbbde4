/*
 * Routes a user through the room step of onboarding after they enter. onUserEntered picks a
 * destination from the user's last top active room and saves that room. waitForRoom then polls
 * until the saved room exists in POPRoomManager and emits roomTarget, or it emits createRoom when
 * no room was saved. skipCelebration and the polling fallback both emit a room target for the
 * current room with newUser false. saveCurrentRoom keeps the chosen uid both in this object and in
 * shared preferences.
 */
package com.renridex.pop.onboarding

import android.app.Application
import android.os.Handler
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPBranchManager
import com.renridex.poplib.manager.POPFeatureManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.POPSharedPreferencesManager

class RoomOnboardingViewModel(application: Application) : AndroidViewModel(application) {
    private val featureManager = POPFeatureManager.getInstance(getApplication<Application>())
    private val analyticsManager = POPAnalyticsManager.getInstance(getApplication<Application>())
    /**
     * Read by waitForRoom; null means no room has been chosen yet, which leads to createRoom.
     */
    private var currentRoomUid : String? = null

    private val destinationEvent = MutableLiveData<OnboardingDestination>()
    val destination = destinationEvent.toSingleEvent()

    private val createRoomEvent = MutableLiveData<Unit>()
    val createRoom = createRoomEvent.toSingleEvent()

    class RoomTarget(val roomUid: String, val newUser: Boolean)

    private val roomTargetEvent = MutableLiveData<RoomTarget>()
    val roomTarget = roomTargetEvent.toSingleEvent()

    private var isNewUser = false

    /**
     * e counts retries. Each miss reposts the call 500 ms later, so after 31 misses (about 15.5 s)
     * e reaches 31 and the fallback runs instead.
     */
    fun waitForRoom(e: Int = 0) {
        val roomUid = currentRoomUid
        if (e > 30) {
            // fallback si algo fallo cuando se crea la sala para no estar en un loop infinito
            val roomManager = POPRoomManager.getInstance(getApplication<Application>())
            // The fallback saves the room returned here when it has a server uid, then reuses
            // skipCelebration, which targets whatever getCurrentRoom returns.
            val room = roomManager.initOrGetPOPShotsRoom()
            room?.serverUid?.let {
                saveCurrentRoom(it)
            }
            skipCelebration()
        } else if (roomUid != null) {
            val roomManager = POPRoomManager.getInstance(getApplication<Application>())
            if (roomManager.getRoom(roomUid) == null) {
                // Handler() binds to the calling thread's Looper, so each retry runs on the same
                // thread that started the polling.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        waitForRoom(e + 1)
                    }
                }, 500)
            } else {
                roomTargetEvent.value = RoomTarget(roomUid, isNewUser)
            }
        } else {
            analyticsManager.sendCreateRoomFromCelebration()
            createRoomEvent.value = Unit
        }
    }

    fun getUserFirstName() : String? {
        var firstName: String? = null
        val authManager = POPAuthManager.getInstance(getApplication<Application>())
        val firstnameOpt = authManager.firstNameOptional
        if (firstnameOpt == null) {
            firstName = authManager.tempFirstname
        } else {
            firstName = firstnameOpt
        }//Obtenemos el firstname desde los datos temporales
        //Si el usuario tiene fname en el servidor lo usamos
        return firstName
    }

    fun getBranchRoomName() : String? {
        // Falls back to an empty string, so callers never get null despite the nullable return
        // type.
        return POPBranchManager.roomName ?: ""
    }

    private fun saveCurrentRoom(roomUid: String) {
        currentRoomUid = roomUid
        POPSharedPreferencesManager.currentChatRoom = roomUid
    }

    fun skipCelebration() {
        analyticsManager.sendOnBoardingCelebrationSkip()
        val roomManager = POPRoomManager.getInstance(getApplication<Application>())
        // When there is no current room, nothing is saved or emitted.
        roomManager.getCurrentRoom()?.let {
            saveCurrentRoom(it)
            roomTargetEvent.value = RoomTarget(it, false)
        }
    }

    fun onUserEntered(isNewUser: Boolean) {
        // Kept for the room target, which asks home to open the chat for a new user.
        this.isNewUser = isNewUser
        analyticsManager.sendOnBoardingCelebration(false, false, false, false)

        // Both branches save the last top active room and enable the chat feature when that room
        // has a server uid. They differ only in the destination, and in existing users first
        // getting the default feature set.
        if (isNewUser) {
            val roomManager = POPRoomManager.getInstance(getApplication<Application>())
            val room = roomManager.getLastTopActiveRoom()
            if (room?.serverUid != null) {
                saveCurrentRoom(room.serverUid!!)
                featureManager.enableFeature(Feature.CHAT)
                destinationEvent.value = OnboardingDestination.JOIN_ROOM_INVITE
            }else {
                //No tiene la sala default
                destinationEvent.value = OnboardingDestination.CREATE_ROOM
            }
        } else {
            featureManager.defaultFeaturesExistingUser()//Indicamos que se usaran los features default para usuario antiguo

            val roomManager = POPRoomManager.getInstance(getApplication<Application>())
            val room = roomManager.getLastTopActiveRoom()
            if (room?.serverUid != null) {
                featureManager.enableFeature(Feature.CHAT)
                saveCurrentRoom(room.serverUid!!)
                destinationEvent.value = OnboardingDestination.WELCOME_BACK
            }else {
                //No tiene la sala default
                destinationEvent.value = OnboardingDestination.CREATE_ROOM
            }
        }
    }

}
