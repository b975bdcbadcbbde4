/*
 * Robolectric tests of where MainActivity sends the user at launch. launch() starts it with the
 * package's launcher intent and returns the first activity it started. The tests prepare state
 * first, through POPVariationManager flags, returningUser, or the app-lock preferences. They then
 * check the destination: the maintenance notice on a fresh install, home for a signed-in user with
 * a room, or the lock screen when the lock is due.
 */
package com.renridex.pop.view.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import com.renridex.pop.AppTestRunner
import com.renridex.pop.R
import com.renridex.pop.appLock.view.activity.AppLockActivity
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.onboarding.view.activity.OnboardingMaintenanceActivity
import com.renridex.pop.onboarding.view.activity.OnboardingStepsActivity
import com.renridex.pop.returningUser
import com.renridex.poplib.manager.LockMode
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPVariationManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import java.util.Date

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Opens the app from its launcher icon; returns the intent of the screen it sends the user to. */
    private fun launch(): Intent {
        // The intent comes from the package manager, so this also checks the manifest declares a
        // launcher entry for MainActivity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val main = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        // nextStartedActivity removes the intent from the shadow's queue, so each launch reads
        // only what this MainActivity started.
        return shadowOf(main).nextStartedActivity
    }

    /**
     * Marks the maintenance notice and the intro as already shown; without this a launch would
     * stop at the notice before checking the lock.
     */
    private fun pastTheNotices() {
        POPVariationManager.getInstance(app).didShowChatMaintenance()
        POPVariationManager.getInstance(app).didShowIntro()
    }

    @Test
    fun aFreshInstallLandsOnTheMaintenanceNoticeWhoseButtonLeadsToTheIntro() {
        val notice = launch()
        assertEquals(OnboardingMaintenanceActivity::class.java.name, notice.component!!.className)

        val screen = Robolectric.buildActivity(OnboardingMaintenanceActivity::class.java, notice).setup().get()
        screen.findViewById<View>(R.id.mainButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(OnboardingStepsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun aReturningSignedInUserWithARoomLandsOnHome() {
        returningUser("+33612340001")

        assertEquals(HomeActivity::class.java.name, launch().component!!.className)
    }

    @Test
    fun withTheAppLockDueTheLockScreenComesFirst() {
        pastTheNotices()
        POPSharedPreferencesManager.appLockCode = "123456"
        POPSharedPreferencesManager.appLockMode = LockMode.TIME1
        // With mode TIME1, two minutes since the last recorded time is enough to lock, as
        // POPAppLockManagerTest also shows.
        POPSharedPreferencesManager.appLockDate = Date(System.currentTimeMillis() - 120_000)

        assertEquals(AppLockActivity::class.java.name, launch().component!!.className)
    }
}
