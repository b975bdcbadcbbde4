package com.renridex.poplib.manager

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class POPAppLockManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun theLockFollowsItsModeAndTheTimeAwayFromTheApp() {
        POPSharedPreferencesManager.init(app)
        val lock = POPAppLockManager.getInstance(app)
        lock.clearSharedPreferences()
        assertEquals(LockState.NOT_INITIALIZED, lock.lockState)

        // A PIN with the shortest delay, set up as the PIN screen does.
        POPSharedPreferencesManager.appLockCode = "1234"
        POPSharedPreferencesManager.appLockMode = LockMode.TIME1
        POPSharedPreferencesManager.appLockDate = Date()
        assertEquals(LockState.UNLOCKED, lock.lockState)

        // Two minutes away from the app lock it; coming back updates the time and unlocks.
        POPSharedPreferencesManager.appLockDate = Date(System.currentTimeMillis() - 120_000)
        assertEquals(LockState.LOCKED, lock.lockState)
        lock.updateTime()
        assertEquals(LockState.UNLOCKED, lock.lockState)

        // A pending lock stays locked, and the time is not updated while it is pending.
        POPSharedPreferencesManager.hasPendingLock = true
        val lockedAt = POPSharedPreferencesManager.appLockDate
        lock.updateTime()
        assertEquals(LockState.LOCKED, lock.lockState)
        assertEquals(lockedAt, POPSharedPreferencesManager.appLockDate)

        lock.updateAppLockToLater()
        assertEquals(LockState.LATER, lock.lockState)
    }
}
