/*
 * Drives SettingsActivity under Robolectric with a backend server built for the app. setUp
 * installs shared preferences, Realm and the ad-block engine before any activity is built. open
 * keeps the controller so that tearDown can run the lifecycle down, and click idles the main
 * looper after each tap so handlers have run before the assertions. One test changes the language
 * and the sound and checks the intents for the legal pages and interests. The other signs in,
 * creates a tab, logs out, and checks the result sent back to home and the signed-out state.
 */
package com.renridex.pop.settings.view.activity

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import com.renridex.pop.R
import com.renridex.pop.legalDocument.view.activity.LegalDocumentActivity
import com.renridex.pop.linksSuggestion.view.activity.LinksSuggestionSettingsActivity
import com.renridex.pop.signIn
import com.renridex.poplib.manager.POPAdBlockManager
import com.renridex.poplib.manager.POPBrowserTabManager
import com.renridex.poplib.manager.POPLanguagesManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.awaitOnMain
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
import standin.server.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsActivityTest {
    private val server = BackendServer.forApp()
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Null until open runs, so tearDown does nothing for a test that never opens the screen.
     */
    private var controller: ActivityController<SettingsActivity>? = null

    @Before
    fun setUp() {
        // The spinner as on a device: selecting the item already selected tells no listener.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        POPSharedPreferencesManager.init(app)
        POPRealmManager.install(app)
        POPAdBlockManager.getInstance(app).initEngine()
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): SettingsActivity {
        controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        return controller!!.get()
    }

    private fun click(settings: SettingsActivity, id: Int) {
        settings.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun theLanguageAndTheSoundChangeAndTheLegalPagesAndInterestsOpen() {
        val settings = open()

        val languages = settings.findViewById<Spinner>(R.id.profileLanguageSpinner)
        // Finds the spinner position whose label the languages manager resolves to the code fr, so
        // the test does not depend on item order. first throws if no item matches.
        val french = (0 until languages.adapter.count)
            .first { POPLanguagesManager.getInstance(app).getByName(languages.adapter.getItem(it) as String)?.code == "fr" }
        // Under the spinner setting from setUp, this reaches the listener only if French was not
        // already the selected item.
        languages.setSelection(french)
        idle()
        assertEquals("fr", POPSharedPreferencesManager.currentLanguage)

        // A single tap must both set sounds muted and leave the switch checked.
        click(settings, R.id.settingsMuteSwitch)
        assertTrue(POPSharedPreferencesManager.soundsMuted)
        assertTrue(settings.findViewById<SwitchCompat>(R.id.settingsMuteSwitch).isChecked)

        click(settings, R.id.settingsPrivacy)
        val privacy = shadowOf(settings).nextStartedActivity
        assertEquals(LegalDocumentActivity::class.java.name, privacy.component!!.className)
        assertEquals("https://legal.example/privacy/", privacy.getStringExtra("EXTRA_LEGAL_DOCUMENT_URL"))
        click(settings, R.id.settingsTerms)
        assertEquals("https://legal.example/terms/", shadowOf(settings).nextStartedActivity.getStringExtra("EXTRA_LEGAL_DOCUMENT_URL"))

        click(settings, R.id.settingsInterestsLayout)
        val interests = shadowOf(settings).nextStartedActivityForResult
        assertEquals(LinksSuggestionSettingsActivity::class.java.name, interests.intent.component!!.className)
        // The interests screen is started for a result, so its request code and feature extra are
        // read from the result request.
        assertEquals(6001, interests.requestCode)
        assertEquals("NEWS", interests.intent.getStringExtra("EXTRA_FEATURE"))
    }

    @Test
    fun logoutClosesTheTabsAndSignsOut() {
        // The returned object is kept so the final check can ask whether it is still connected.
        val auth = signIn(app, server, "+33612345677")
        var tab = ""
        // The tab's uid is kept because logout must list exactly that uid in CLEAR_ALL_TABS.
        Realm.getDefaultInstance().executeTransaction { tab = POPBrowserTabManager.getInstance(app).createTab("https://news.example/", "", it)!!.uid }
        val settings = open()
        // The logout row is expected to be visible for a signed-in user.
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.settingsLogout).visibility)

        click(settings, R.id.settingsLogout)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles so the confirmation's handler has set the activity result before it is read.
        idle()

        // Home goes back to the intro on 666 and closes these tabs.
        assertEquals(666, shadowOf(settings).resultCode)
        assertEquals(arrayListOf(tab), shadowOf(settings).resultIntent.getStringArrayListExtra("CLEAR_ALL_TABS"))
        // The connection may end after the result is set, so the test waits for it before the
        // final assertion.
        awaitOnMain { !auth.isConnected() }
        assertFalse(auth.isConnected())
    }
}
