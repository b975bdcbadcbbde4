/*
 * Reads and sets the tutorial flags stored in POPSharedPreferencesManager. Each shouldShow check
 * negates its flag, so a hint shows while its flag is false. The disable methods set a flag to
 * true, and the enable methods set it back to false so the hint shows again. The browse-step
 * check, the capture counter and the full reset are passed on to the preferences object.
 */
package com.renridex.poplib.manager

import android.content.Context
import com.renridex.poplib.helpers.SingletonHolder

/**
 * The tutorial hints. A hint shows until it is disabled; its stored flag is true once it was
 * shown, and resetTutorial brings the hints back.
 */
class POPTutorialManager private constructor(val context: Context) {

    companion object : SingletonHolder<POPTutorialManager, Context>(::POPTutorialManager)

    private val prefs = POPSharedPreferencesManager

    fun shouldShowAddService(): Boolean = !prefs.tutorialAddService

    fun disableAddService() {
        prefs.tutorialAddService = true
    }

    fun shouldShowEditInterests(): Boolean = !prefs.tutorialEditInterests

    fun disableEditInterests() {
        prefs.tutorialEditInterests = true
    }

    fun shouldShowRoomSelector(): Boolean = !prefs.tutorialRoomSelector

    /**
     * Clears the flag, so the next shouldShowRoomSelector call returns true.
     */
    fun enableShowRoomSelector() {
        prefs.tutorialRoomSelector = false
    }

    fun shouldShowWelcomeMessage(): Boolean = !prefs.tutorialWelcomeMessage

    fun enableShowWelcomeMessage() {
        prefs.tutorialWelcomeMessage = false
    }

    fun disableShowWelcomeMessage() {
        prefs.tutorialWelcomeMessage = true
    }

    fun existStepsBrowse(): Boolean = prefs.existStepsBrowse()

    fun enableStepsBrowse() {
        prefs.tutorialStepsBrowse = false
    }

    fun disableStepAddFav() {
        prefs.tutorialStepAddFavDone = true
    }

    fun disableStepCapture() {
        prefs.tutorialStepCaptureDone = true
    }

    fun incrementCaptureCounter() {
        // The count is read back from the preferences on each call and not cached here, so 3
        // becomes 4.
        prefs.tutorialStepCaptureCounter = prefs.tutorialStepCaptureCounter + 1
    }

    fun shouldShowWelcomeScreen(): Boolean = !prefs.tutorialStepWelcomeScreen

    fun disableWelcomeScreen() {
        prefs.tutorialStepWelcomeScreen = true
    }

    fun resetTutorial() {
        prefs.resetTutorial()
    }
}
