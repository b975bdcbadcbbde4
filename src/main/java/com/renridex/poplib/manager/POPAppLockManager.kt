package com.renridex.poplib.manager

import android.content.Context
import com.renridex.poplib.helpers.SingletonHolder
import java.util.Date

class POPAppLockManager private constructor(val context: Context)  {
    private val TAG: String = POPAppLockManager::class.java.simpleName
    private var sActiveActivities = 0


    val lockState: LockState
        // Return current lock state
        // The app is locked if a lock is pending or if the inactivity time exceeds the lock mode delay.
        get()  {
            val sharedPreferencesManager = POPSharedPreferencesManager
            if (sharedPreferencesManager.appLockDate == null) {
                return LockState.NOT_INITIALIZED
            }

            if (sharedPreferencesManager.appLockMode == LockMode.LATER) {
                return LockState.LATER
            }

            if (sharedPreferencesManager.hasPendingLock) {
                return LockState.LOCKED
            }

            if (sharedPreferencesManager.appLockMode == LockMode.DISABLED) {
                return LockState.UNLOCKED
            }

            val userInactivityTime: Long = (Date().time -  (sharedPreferencesManager.appLockDate)!!.time) / 1000;
            if (userInactivityTime > sharedPreferencesManager.appLockMode.timeInSeconds) {
                return LockState.LOCKED
            }
            return LockState.UNLOCKED
        }

    // Update current time as the lock time
    fun updateTime() {
        if (lockState != LockState.NOT_INITIALIZED) {
            val sharedPreferencesManager = POPSharedPreferencesManager
            if (!sharedPreferencesManager.hasPendingLock)
                sharedPreferencesManager.appLockDate = Date()
        }
    }

    // Postpone the app lock setup
    fun updateAppLockToLater() {
        POPSharedPreferencesManager.apply {
            hasPendingLock = false
            hasFingerPrintActivated = false
        }
        val sharedPreferencesManager = POPSharedPreferencesManager
        sharedPreferencesManager.appLockCode = "LATER"
        sharedPreferencesManager.appLockMode = LockMode.LATER
    }

    // Clear all the stored lock settings
    fun clearSharedPreferences() {
        POPSharedPreferencesManager.apply {
            hasPendingLock = false
            hasFingerPrintActivated = false
            appLockDate = null
            appLockMode = LockMode.LATER
            appLockCode = ""
        }
    }

    // Call when a screen is started; returns true for the first one
    fun onActivityStart(): Boolean {
        sActiveActivities++
        return sActiveActivities == 1
    }

    // Call when a screen is stopped
    fun onActivityStop() {
        sActiveActivities--
    }

    companion object : SingletonHolder<POPAppLockManager, Context>(::POPAppLockManager)
}
