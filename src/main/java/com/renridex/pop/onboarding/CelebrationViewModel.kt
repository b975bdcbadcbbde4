/*
 * Decides which celebration event to emit once onboarding reaches its end. setNewUser records
 * whether the user is new and logs the permission step. decideCelebration then reads that flag, so
 * it must be called after setNewUser or it sees false.
 */
package com.renridex.pop.onboarding

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPVariationManager

class CelebrationViewModel(application: Application) : AndroidViewModel(application) {
    private var newUser = false
    private val celebrationTrigger = MutableLiveData<Unit>()
    val celebration = celebrationTrigger.toSingleEvent()
    private val newUserCelebrationTrigger = MutableLiveData<Boolean>()
    val newUserCelebration = newUserCelebrationTrigger.toSingleEvent()

    fun decideCelebration() {
        val variationManager = POPVariationManager.getInstance(getApplication<Application>())
        // When the variation says to show the celebration, only newUserCelebration fires, carrying
        // the stored flag. Otherwise the current room is saved as the chat room before celebration
        // fires.
        if (variationManager.shouldShowCelebration()) {
            val eventData = newUser
            newUserCelebrationTrigger.value = eventData
        } else {
            val roomManager = POPRoomManager.getInstance(getApplication<Application>())
            POPSharedPreferencesManager.currentChatRoom = roomManager.getCurrentRoom()
            celebrationTrigger.value = Unit
        }
    }

    fun setNewUser(newUser: Boolean) {
        val analytics = POPAnalyticsManager.getInstance(getApplication<Application>())
        analytics.sendOnBoardingPermission()
        this.newUser = newUser
    }
}
