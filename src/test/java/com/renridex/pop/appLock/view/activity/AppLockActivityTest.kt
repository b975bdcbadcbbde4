/*
 * Drives AppLockActivity through its four paths: setting a code, putting the lock off, unlocking
 * with the right code, and shutting the app after three wrong ones. The state lives in
 * POPSharedPreferencesManager and in POPAppLockManager's lockState, and the tests check both. In
 * the locked cases, DownloadManagerActivity starts the lock for a result, and the lock's result
 * code is fed back to it. The test expects 877 after a successful unlock or "later", 878 after the
 * lockout, and 876 as the request code.
 */
package com.renridex.pop.appLock.view.activity

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import com.renridex.pop.R
import com.renridex.pop.download.view.activity.DownloadManagerActivity
import com.renridex.pop.view.HiddenEditText
import com.renridex.poplib.manager.LockMode
import com.renridex.poplib.manager.LockState
import com.renridex.poplib.manager.POPAdBlockManager
import com.renridex.poplib.manager.POPAppLockManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppLockActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Controllers of every started screen, kept so that tearDown can stop them all.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        // Preferences and Realm must be set up before any screen reads the lock state.
        POPSharedPreferencesManager.init(app)
        POPRealmManager.install(app)
        // As the app's start does: the analytics' user properties read the ad blocker's state.
        POPAdBlockManager.getInstance(app).initEngine()
    }

    /** Started screens are closed after each test, as the lock counts the started ones. */
    @After
    fun tearDown() {
        screens.forEach { it.pause().stop().destroy() }
    }

    /**
     * Registers the controller before setup so the screen is closed after the test even if an
     * assertion fails.
     */
    private fun <A : android.app.Activity> start(controller: ActivityController<A>): A {
        screens.add(controller)
        return controller.setup().get()
    }

    /**
     * The hidden field's inner EditText takes the digits. Idling runs the handling the typed code
     * posts to the main thread.
     */
    private fun type(activity: AppLockActivity, code: String) {
        activity.findViewById<HiddenEditText>(R.id.appLockHiddenEditText).fakeEditText.setText(code)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun title(activity: AppLockActivity) = activity.findViewById<TextView>(R.id.appLockTitleTextView).text.toString()

    /**
     * Clicks the given button of the newest AlertDialog, then runs what the click posted.
     */
    private fun clickDialog(button: Int) {
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** An app locked since its last use, as the prefs hold it after a delay without activity. */
    private fun lockWithCode(code: String) {
        // TIME1 mode with a date of now and a pending lock makes the next screen started ask for
        // the code.
        POPSharedPreferencesManager.appLockCode = code
        POPSharedPreferencesManager.appLockMode = LockMode.TIME1
        POPSharedPreferencesManager.appLockDate = Date()
        POPSharedPreferencesManager.hasPendingLock = true
    }

    @Test
    fun aSixDigitCodeIsSetAndConfirmedThenTheFingerprintUnlocksTheApp() {
        val activity = start(Robolectric.buildActivity(AppLockActivity::class.java))

        // The positive button of the opening dialog begins entering a code. The same code must
        // then be typed twice before it is stored.
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Enter your code", title(activity))
        type(activity, "482913")
        assertEquals("Confirm your code", title(activity))
        type(activity, "482913")
        assertEquals("482913", POPSharedPreferencesManager.appLockCode)

        // Robolectric's device has a biometric sensor: the system prompt asks for it.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(877, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        assertTrue(POPSharedPreferencesManager.hasFingerPrintActivated)
        assertEquals(LockState.UNLOCKED, POPAppLockManager.getInstance(app).lockState)
    }

    @Test
    fun laterLeavesTheAppUnlocked() {
        val activity = start(Robolectric.buildActivity(AppLockActivity::class.java))

        // The negative button finishes at once with the same result code as an unlock, but records
        // LATER.
        clickDialog(DialogInterface.BUTTON_NEGATIVE)

        assertEquals(877, shadowOf(activity).resultCode)
        assertEquals(LockState.LATER, POPAppLockManager.getInstance(app).lockState)
    }

    @Test
    fun aLockedAppAsksForTheCodeAndTheRightOneUnlocksIt() {
        lockWithCode("482913")
        // The download screen sees the pending lock while starting and starts the lock for result
        // with request code 876.
        val downloads = start(Robolectric.buildActivity(DownloadManagerActivity::class.java))
        val asked = shadowOf(downloads).nextStartedActivityForResult
        assertEquals(AppLockActivity::class.java.name, asked.intent.component!!.className)
        assertEquals(876, asked.requestCode)

        val lock = start(Robolectric.buildActivity(AppLockActivity::class.java, asked.intent))
        // When a code already exists, the screen asks for it under the confirm title.
        assertEquals("Confirm your code", title(lock))
        type(lock, "111111")
        // One wrong code leaves two tries; the message is read from the custom toast layout.
        assertEquals("Wrong Passcode ! 2 tries left",
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toastMessageTextView).text.toString())
        type(lock, "482913")

        assertEquals(877, shadowOf(lock).resultCode)
        // Passing 877 back keeps the download screen open.
        shadowOf(downloads).receiveResult(asked.intent, 877, null)
        assertFalse(downloads.isFinishing)
        assertEquals(LockState.UNLOCKED, POPAppLockManager.getInstance(app).lockState)
    }

    @Test
    fun aWrongCodeThreeTimesClosesTheApp() {
        lockWithCode("482913")
        val downloads = start(Robolectric.buildActivity(DownloadManagerActivity::class.java))
        val asked = shadowOf(downloads).nextStartedActivityForResult
        val lock = start(Robolectric.buildActivity(AppLockActivity::class.java, asked.intent))

        type(lock, "111111")
        type(lock, "222222")
        type(lock, "333333")
        // After the third wrong code a dialog is shown, and its positive button ends the lock with
        // 878.
        clickDialog(DialogInterface.BUTTON_POSITIVE)

        assertEquals(878, shadowOf(lock).resultCode)
        shadowOf(downloads).receiveResult(asked.intent, 878, null)
        // Given 878, the download screen finishes, and lockState stays LOCKED.
        assertTrue(downloads.isFinishing)
        assertEquals(LockState.LOCKED, POPAppLockManager.getInstance(app).lockState)
    }
}
