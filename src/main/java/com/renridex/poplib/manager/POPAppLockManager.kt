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
            if (sharedPreferencesManager.getAppLockDate() == null) {
                return LockState.NOT_INITIALIZED
            }

            if (sharedPreferencesManager.getAppLockMode() == LockMode.LATER) {
                return LockState.LATER
            }

            if (sharedPreferencesManager.getHasPendingLock()) {
                return LockState.LOCKED
            }

            if (sharedPreferencesManager.getAppLockMode() == LockMode.DISABLED) {
                return LockState.UNLOCKED
            }

            val userInactivityTime: Long = (Date().time -  (sharedPreferencesManager.getAppLockDate())!!.time) / 1000;
            if (userInactivityTime > sharedPreferencesManager.getAppLockMode().timeInSeconds) {
                return LockState.LOCKED
            }
            return LockState.UNLOCKED
        }

    // Update current time as the lock time
    fun updateTime() {
        if (lockState != LockState.NOT_INITIALIZED) {
            val sharedPreferencesManager = POPSharedPreferencesManager
            if (!sharedPreferencesManager.getHasPendingLock())
                sharedPreferencesManager.setAppLockDate(Date())
        }
    }

    // Postpone the app lock setup
    fun updateAppLockToLater() {
        POPSharedPreferencesManager.apply {
            setHasPendingLock(false)
            setHasFingerPrintActivated(false)
        }
        val sharedPreferencesManager = POPSharedPreferencesManager
        sharedPreferencesManager.setAppLockCode("LATER")
        sharedPreferencesManager.setAppLockMode(LockMode.LATER)
    }

    // Clear all the stored lock settings
    fun clearSharedPreferences() {
        POPSharedPreferencesManager.apply {
            setHasPendingLock(false)
            setAppLockDate(null)
            setAppLockMode(LockMode.LATER)
            setAppLockCode("")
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
