/*
 * Checks two things about PopApp as the app's test runner builds it. Resuming any activity leaves
 * no notifications posted. Once the activity pauses and stops, with a code and timed mode set, a
 * second of main-looper time moves the stored lock date past its old stamp. All lock state is set
 * through POPSharedPreferencesManager before the stop, because the date is written when the app is
 * left.
 */
package com.renridex.pop

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Looper
import com.renridex.poplib.manager.LockMode
import com.renridex.poplib.manager.POPSharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration
import java.util.Date

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PopAppTest {
    @Test
    fun comingForwardClearsTheNotificationsAndLeavingStartsTheLockDelay() {
        // With lazy loading on, this call is what creates the Application; the type check confirms
        // the runner created PopApp.
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is PopApp)

        val notifications = app.getSystemService(NotificationManager::class.java)
        // The notification needs an existing channel under its id, so that it is actually posted
        // before the activity comes forward.
        notifications.createNotificationChannel(NotificationChannel("wavechannel1", "Pop", NotificationManager.IMPORTANCE_HIGH))
        notifications.notify(1, Notification.Builder(app, "wavechannel1").setSmallIcon(android.R.drawable.sym_def_app_icon).build())
        // setup() runs create, start and resume, so the assertion below sees the count after the
        // app came forward.
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(0, shadowOf(notifications).size())

        // With a lock last stamped half a minute ago, leaving the app starts its delay from now.
        val stamped = Date(System.currentTimeMillis() - 30_000)
        POPSharedPreferencesManager.appLockCode = "123456"
        POPSharedPreferencesManager.appLockMode = LockMode.TIME1
        POPSharedPreferencesManager.appLockDate = stamped
        screen.pause().stop()
        // Idling a second runs any main-thread work posted with a short delay when the app was
        // left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(POPSharedPreferencesManager.appLockDate!!.after(stamped))
    }
}
