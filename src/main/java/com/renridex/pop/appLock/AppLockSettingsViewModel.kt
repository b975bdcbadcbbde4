/*
 * Exposes the stored app-lock mode and fingerprint flag as LiveData for a settings screen and
 * writes the user's choices back to POPSharedPreferencesManager. Lock-mode writes and the opening
 * path end in refreshState, which re-reads preferences, so observers see the persisted values
 * rather than the raw input. A stored LATER mode also fires the one-shot lockLaterEvent.
 */
package com.renridex.pop.applock

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.LockMode
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPSharedPreferencesManager

class AppLockSettingsViewModel(application: Application) : AndroidViewModel(application) {

    //MutableLiveData - Creamos los observer de estas vistas.
    private val lockModeData = MutableLiveData<LockMode>()
    fun getLockModeData(): MutableLiveData<LockMode> = lockModeData

    private val fingerprintData = MutableLiveData<Boolean>()
    fun getFingerprintData(): MutableLiveData<Boolean> = fingerprintData

    private val lockLaterTrigger = MutableLiveData<Unit>()

    val lockLaterEvent: LiveData<Unit> = lockLaterTrigger.toSingleEvent()

    fun openLockSettings(){

        POPAnalyticsManager.getInstance(getApplication()).sendOpenAppLockSettingsEvent()
        refreshState()
    }

    fun refreshState(){
        // Reads from preferences rather than using the argument given to onLockModeSelected, so
        // the LiveData shows what the store actually holds.
        lockModeData.value = POPSharedPreferencesManager.appLockMode

        // Fires on every refresh while LATER is stored, including the refresh from
        // openLockSettings.
        if (lockModeData.value == LockMode.LATER) {

            lockLaterTrigger.value = Unit
        }

        fingerprintData.value = POPSharedPreferencesManager.hasFingerPrintActivated
    }

    fun onFingerprintToggled(isActivated: Boolean) {

        POPSharedPreferencesManager.hasFingerPrintActivated = isActivated
        POPAnalyticsManager.getInstance(getApplication()).sendUserParams()
    }

    fun onLockModeSelected(newLockModeInteger: Int) {

        // Maps the picker position to a mode: 1 is DISABLED and 2 to 5 are TIME1 to TIME4. Any
        // other value, for example 0 or 6, falls back to TIME1, so LATER can't be chosen here.
        when(newLockModeInteger) {
            1 -> POPSharedPreferencesManager.appLockMode = LockMode.DISABLED
            2 -> POPSharedPreferencesManager.appLockMode = LockMode.TIME1
            3 -> POPSharedPreferencesManager.appLockMode = LockMode.TIME2
            4 -> POPSharedPreferencesManager.appLockMode = LockMode.TIME3
            5 -> POPSharedPreferencesManager.appLockMode = LockMode.TIME4
            else -> {
                POPSharedPreferencesManager.appLockMode = LockMode.TIME1
            }
        }

        // Refreshes before sending user params so the observers update right after the write.
        refreshState()
        POPAnalyticsManager.getInstance(getApplication()).sendUserParams()
    }
}
