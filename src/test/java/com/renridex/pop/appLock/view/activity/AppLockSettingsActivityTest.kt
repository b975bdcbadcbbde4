/*
 * Walks AppLockSettingsActivity through changing the delay, turning on the fingerprint, and
 * changing the code twice. The first code change is left with back and keeps the chosen delay. The
 * second sets a new code and resets the delay to TIME1. Each code change starts AppLockActivity
 * for a result. The test builds that screen from the started intent, then hands its result code
 * back to the settings by hand.
 */
package com.renridex.pop.appLock.view.activity

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import com.renridex.pop.R
import com.renridex.pop.appLock.view.custom.AppLockSettingsItemView
import com.renridex.pop.view.HiddenEditText
import com.renridex.poplib.manager.LockMode
import com.renridex.poplib.manager.POPAdBlockManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBiometricPrompt
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppLockSettingsActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * An item counts as current when its check image is visible.
     */
    private fun isCurrent(item: AppLockSettingsItemView) =
        item.findViewById<ImageView>(R.id.appLockSettingsItemCheckImage).visibility == View.VISIBLE

    @Test
    fun theSettingsChangeTheDelayTheFingerprintAndTheCode() {
        // The app starts with the code 482913 in TIME1 mode, which the test expects to show as the
        // second item's check.
        POPSharedPreferencesManager.init(app)
        POPRealmManager.install(app)
        POPAdBlockManager.getInstance(app).initEngine()
        POPSharedPreferencesManager.appLockCode = "482913"
        POPSharedPreferencesManager.appLockMode = LockMode.TIME1
        POPSharedPreferencesManager.appLockDate = Date()
        val controller = Robolectric.buildActivity(AppLockSettingsActivity::class.java).setup()
        val settings = controller.get()
        val oneHour = settings.findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem4)
        assertTrue(isCurrent(settings.findViewById(R.id.appLockSettingsItem2)))

        // The fourth item sets TIME3 and moves the check to itself.
        oneHour.performClick()
        idle()
        assertEquals(LockMode.TIME3, POPSharedPreferencesManager.appLockMode)
        assertTrue(isCurrent(oneHour))

        settings.findViewById<SwitchCompat>(R.id.appLockSettingsFingerprintSwitch).performClick()
        idle()
        assertTrue(POPSharedPreferencesManager.hasFingerPrintActivated)

        // Leaving the code change at once keeps the chosen delay.
        settings.findViewById<View>(R.id.appLockSettingsChangeCode).performClick()
        idle()
        val left = shadowOf(settings).nextStartedActivityForResult
        val leftController = Robolectric.buildActivity(AppLockActivity::class.java, left.intent).setup()
        // Back on the code screen without typing produces whatever result code it sets. Handing
        // that code back leaves TIME3 unchanged.
        leftController.get().onBackPressed()
        idle()
        shadowOf(settings).receiveResult(left.intent, shadowOf(leftController.get()).resultCode, null)
        assertEquals(LockMode.TIME3, POPSharedPreferencesManager.appLockMode)
        // The abandoned lock screen is closed before a second one starts, so only one lock screen
        // is live at a time.
        leftController.pause().stop().destroy()

        settings.findViewById<View>(R.id.appLockSettingsChangeCode).performClick()
        idle()
        val asked = shadowOf(settings).nextStartedActivityForResult
        assertEquals(876, asked.requestCode)
        val lockController = Robolectric.buildActivity(AppLockActivity::class.java, asked.intent).setup()
        val lock = lockController.get()
        // The same code twice: the first entry sets it, the second confirms it.
        for (code in listOf("730155", "730155")) {
            lock.findViewById<HiddenEditText>(R.id.appLockHiddenEditText).fakeEditText.setText(code)
            idle()
        }
        // The fingerprint prompt then shows. Its success finishes the screen and stores 730155.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        assertEquals("730155", POPSharedPreferencesManager.appLockCode)
        shadowOf(settings).receiveResult(asked.intent, shadowOf(lock).resultCode, null)
        // Back from a new code, the delay is the first one again.
        assertEquals(LockMode.TIME1, POPSharedPreferencesManager.appLockMode)

        // Both screens are stopped and destroyed so neither stays started after the test.
        lockController.pause().stop().destroy()
        controller.pause().stop().destroy()
    }
}
