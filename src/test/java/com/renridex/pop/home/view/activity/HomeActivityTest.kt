/*
 * Runs HomeActivity under the app's test runner, covering the drawer header name, the drawer's
 * feature switches and menu items, the in-browser actions, reset, and adding a contact by
 * username. drawerUser stores a returning user with the 15A variation and the default features,
 * optionally with app lock already on. It must run before homeWithDrawer builds the screen.
 * homeWithDrawer destroys the previous controller held in screen before building a new one, so a
 * restart within one test goes through a full lifecycle and stored switch states can be checked.
 * Switch taps settle the main looper, and answer checks an alert's message before pressing its
 * button.
 */
package com.renridex.pop.home.view.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputEditText
import com.renridex.pop.AppTestRunner
import com.renridex.pop.R
import com.renridex.pop.addcontact2.AddContactDialogFragment
import com.renridex.pop.appLock.view.activity.AppLockSettingsActivity
import com.renridex.pop.download.view.activity.DownloadManagerActivity
import com.renridex.pop.g.cache.action.SearchFragment
import com.renridex.pop.g.cache.action.SearchResultData
import com.renridex.pop.history.view.activity.HistoryActivity
import com.renridex.pop.medialibrary.view.activity.MediaLibraryActivity
import com.renridex.pop.panel
import com.renridex.pop.returningUser
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.settings.view.activity.SettingsActivity
import com.renridex.pop.view.activity.MainActivity
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.LockMode
import com.renridex.poplib.manager.LockState
import com.renridex.poplib.manager.POPAppLockManager
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPBrowserTabManager
import com.renridex.poplib.manager.POPFeatureManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPVariationManager
import com.renridex.poplib.manager.awaitOnMain
import com.renridex.poplib.model.realmPersisted.ContactR
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.BackendServer
import java.time.Duration
import java.util.Date

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Used both to set features up and to check afterwards which ones are on.
     */
    private val features = POPFeatureManager.getInstance(app)
    /**
     * Null until the first homeWithDrawer call, then replaced on each restart.
     */
    private var screen: ActivityController<HomeActivity>? = null

    /**
     * A returning user on a device that drew the variation with the feature buttons on home (15A),
     * after the update notice's defaults: ad blocking, tracker shield and history live in the
     * drawer. With appLock, the app lock was set up earlier (code set, then turned on).
     */
    private fun drawerUser(phone: String, appLock: Boolean = false) {
        returningUser(phone)
        POPSharedPreferencesManager.currentVariation = POPVariationManager.Variation.NO_FEATURE_ENABLED_15A.toString()
        features.defaultFeaturesOnUpdate()
        if (appLock) {
            POPSharedPreferencesManager.appLockCode = "482913"
            POPSharedPreferencesManager.appLockDate = Date()
            // TIME1 is the mode the app-lock test expects to come back when the switch is turned
            // on again after being turned off.
            POPSharedPreferencesManager.appLockMode = LockMode.TIME1
            features.enableFeature(Feature.APPLOCK)
        }
    }

    /** Home, started anew (the one before closed), with its drawer opened from the burger. */
    private fun homeWithDrawer(): HomeActivity {
        // On the first call no home exists yet and the ?. chain does nothing. Later calls take the
        // old home through pause, stop and destroy before the new one is built.
        screen?.pause()?.stop()?.destroy()
        val controller = Robolectric.buildActivity(HomeActivity::class.java)
        screen = controller
        val home = controller.setup().get()
        idle()
        home.findViewById<View>(R.id.burgerLayout).performClick()
        idle()
        return home
    }

    /**
     * Moves the main looper's clock ahead 100 ms, so delayed posts due in that window also run,
     * unlike settle.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Runs what the main thread has due now. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idle()

    private fun HomeActivity.item(id: Int) = findViewById<NavigationView>(R.id.navigationView).menu.findItem(id)

    /**
     * The switch sits in the menu item's action view; the !! fails the test if the item has none.
     */
    private fun HomeActivity.switch(id: Int) = item(id).actionView!!.findViewById<SwitchCompat>(R.id.switcher)

    private fun HomeActivity.tap(id: Int) {
        switch(id).performClick()
        settle()
    }

    /** The alert shown last has the message; its button is tapped. */
    private fun answer(message: Int, button: Int) {
        // This reads the newest alert, so answer must follow the tap that opened it with no other
        // alert shown in between.
        val alert = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(message), shadowOf(alert).message.toString())
        alert.getButton(button).performClick()
        settle()
    }

    /**
     * The toast uses a custom view, so its text is read from toastMessageTextView.
     */
    private fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toastMessageTextView).text.toString()


    @Test
    fun aSignedInUserOpensTheDrawerFromHomeAndSeesTheirName() {
        returningUser("+33612340101")
        var named = false
        // The profile update reports through a callback; awaitOnMain waits until that callback
        // flags success.
        POPAuthManager.getInstance(app).updateUserProfile("Alice", "Martin") { named = it }
        awaitOnMain { named }

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // Home is built from the intent MainActivity started from the launcher intent, following
        // the app's own launch path.
        val main = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val name = home.findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
            .findViewById<TextView>(R.id.fullNameTextView)
        // The header name is still empty until the burger is tapped and the looper idles.
        assertEquals("", name.text.toString())

        home.findViewById<View>(R.id.burgerLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Alice Martin", name.text.toString())
    }

    @Test
    fun adBlockingAndTheTrackerShieldWarnThenStayOnAfterARestart() {
        drawerUser("+33612340102")
        var home = homeWithDrawer()

        // With the ad blocker off, turning the shield on warns with adblock_content_2. Declining
        // leaves both the switch and the SHIELD feature off.
        home.tap(R.id.home_drawer_shield_feature)
        answer(R.string.adblock_content_2, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(home.switch(R.id.home_drawer_shield_feature).isChecked)
        assertFalse(features.isFeatureEnabled(Feature.SHIELD))

        home.tap(R.id.home_drawer_adblock_feature)
        // Accepting the same warning for the ad blocker turns it on and shows its toast.
        answer(R.string.adblock_content_2, DialogInterface.BUTTON_POSITIVE)
        assertEquals("Ad blocker enabled", toast())
        // The blocker now runs, so the shield turns on without the warning.
        home.tap(R.id.home_drawer_shield_feature)
        assertEquals("Tracker shield enabled", toast())

        // A new home must show both switches on from stored state, not from the previous screen's
        // views.
        home = homeWithDrawer()
        assertTrue(home.switch(R.id.home_drawer_adblock_feature).isChecked)
        assertTrue(home.switch(R.id.home_drawer_shield_feature).isChecked)
        assertTrue(features.isFeatureEnabled(Feature.ADBLOCKER) && features.isFeatureEnabled(Feature.SHIELD))
    }

    @Test
    fun clearTabsOnExitHistoryAndAppLockSwitchesHoldAfterARestart() {
        drawerUser("+33612340103", appLock = true)
        // Not yet confirmed on this device, as a reset leaves it.
        POPSharedPreferencesManager.shouldShowAlertClearAllTabsOnExit = true
        var home = homeWithDrawer()
        // Chat is kept off (maintenance): the drawer shows no chat switch.
        assertFalse(home.item(R.id.home_drawer_chat_feature).isVisible)

        // While shouldShowAlertClearAllTabsOnExit is true, the switch asks for confirmation. "No"
        // keeps it off; a second tap answered "Yes" stores the setting.
        home.tap(R.id.home_drawer_clear_tabs_on_exit)
        answer(R.string.nav_menu_clear_tabs_confirmation, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(home.switch(R.id.home_drawer_clear_tabs_on_exit).isChecked)
        home.tap(R.id.home_drawer_clear_tabs_on_exit)
        answer(R.string.nav_menu_clear_tabs_confirmation, DialogInterface.BUTTON_POSITIVE)
        assertTrue(POPSharedPreferencesManager.clearAllTabsOnExit)

        // History starts on because of defaultFeaturesOnUpdate, so one tap turns it off.
        assertTrue(home.switch(R.id.home_drawer_history_feature).isChecked)
        home.tap(R.id.home_drawer_history_feature)
        assertEquals("History disabled", toast())

        assertTrue(home.switch(R.id.home_drawer_applock_feature).isChecked)
        // App lock's switch reloads the chat sheet's room, whose views then ask for a layout on
        // every frame (the chat sheet's part): frames are drawn only as the clock moves.
        ShadowChoreographer.setPaused(true)
        home.tap(R.id.home_drawer_applock_feature)
        // Turning app lock off stores LockMode.DISABLED.
        assertEquals(LockMode.DISABLED, POPSharedPreferencesManager.appLockMode)

        // After a restart, the three switches show the stored choices.
        home = homeWithDrawer()
        assertTrue(home.switch(R.id.home_drawer_clear_tabs_on_exit).isChecked)
        assertFalse(home.switch(R.id.home_drawer_history_feature).isChecked)
        assertFalse(home.switch(R.id.home_drawer_applock_feature).isChecked)

        // Turning app lock back on restores TIME1, the mode drawerUser stored, rather than leaving
        // DISABLED.
        home.tap(R.id.home_drawer_applock_feature)
        home = homeWithDrawer()
        assertTrue(home.switch(R.id.home_drawer_applock_feature).isChecked)
        assertEquals(LockMode.TIME1, POPSharedPreferencesManager.appLockMode)
    }

    @Test
    fun theDrawersMenuOpensItsScreens() {
        drawerUser("+33612340104", appLock = true)
        val home = homeWithDrawer()
        // Drops the activities started while home opened, so each nextStartedActivity below is the
        // one its menu item started.
        shadowOf(home).clearNextStartedActivities()
        val menu = home.findViewById<NavigationView>(R.id.navigationView).menu
        mapOf(
            R.id.home_drawer_settings to SettingsActivity::class.java,
            R.id.home_drawer_history to HistoryActivity::class.java,
            R.id.home_drawer_bookmarks to MediaLibraryActivity::class.java,
            R.id.home_drawer_download to DownloadManagerActivity::class.java,
            R.id.home_drawer_applock_settings to AppLockSettingsActivity::class.java,
        ).forEach { (id, screenClass) ->
            assertTrue(home.item(id).isVisible)
            // performIdentifierAction runs the item's action as a tap on it would; flags 0 asks
            // for no extra menu behaviour.
            menu.performIdentifierAction(id, 0)
            settle()
            val started = shadowOf(home).nextStartedActivity
            assertEquals(screenClass.name, started.component!!.className)
            // Bookmarks opens the media library on the room id "popshots".
            if (id == R.id.home_drawer_bookmarks) assertEquals("popshots", started.getStringExtra("EXTRA_MEDIA_LIBRARY_ROOM_UUID"))
        }
    }

    @Test
    fun withTheBrowserOpenTheDrawerActsOnTheCurrentTab() {
        drawerUser("+33612340108")
        // A tab kept from an earlier visit.
        Realm.getDefaultInstance().executeTransaction { POPBrowserTabManager.getInstance(app).createTab("https://news.example/story", "", it) }
        // Frames only as the clock moves, as for app lock's switch.
        ShadowChoreographer.setPaused(true)
        // Home is built directly here, not through homeWithDrawer, because the tab counter must be
        // tapped before the drawer opens.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        // Tapping the tab counter opens the kept tab, and the browser items then show in the
        // drawer.
        home.findViewById<View>(R.id.tabsCountLayout).performClick()
        idle()
        home.findViewById<View>(R.id.burgerLayout).performClick()
        idle()
        val menu = home.findViewById<NavigationView>(R.id.navigationView).menu
        listOf(R.id.home_drawer_translate, R.id.home_drawer_desktop, R.id.home_drawer_share, R.id.home_drawer_clear_tabs)
            .forEach { assertTrue(home.item(it).isVisible) }
        shadowOf(home).clearNextStartedActivities()
        val tab = home.panel<SearchFragment>().childFragmentManager.fragments.filterIsInstance<SearchResultData>().single()
        assertEquals("popwebview://empty", tab.browserTabViewModel.url)

        // Share sends the tab's URL through a chooser that wraps ACTION_SEND.
        menu.performIdentifierAction(R.id.home_drawer_share, 0)
        settle()
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals("popwebview://empty", shared.getStringExtra(Intent.EXTRA_TEXT))

        menu.performIdentifierAction(R.id.home_drawer_desktop, 0)
        settle()
        assertTrue(tab.browserTabViewModel.desktopMode)
        menu.performIdentifierAction(R.id.home_drawer_translate, 0)
        settle()
        assertEquals("https://translate.google.com/translate?u=popwebview%3A%2F%2Fempty", tab.webView.url)

        // One tab exists before "clear tabs" and none after, read each time from a default Realm
        // instance.
        assertEquals(1, POPBrowserTabManager.getInstance(app).tabs(Realm.getDefaultInstance()).size)
        menu.performIdentifierAction(R.id.home_drawer_clear_tabs, 0)
        settle()
        assertEquals(0, POPBrowserTabManager.getInstance(app).tabs(Realm.getDefaultInstance()).size)
    }

    @Test
    fun resetClearsTheAppsData() {
        drawerUser("+33612340105", appLock = true)
        // Seeds favourites so the reset can be shown to empty them.
        ServiceManager.getInstance(app).seedDefaultFavourites()
        val home = homeWithDrawer()
        assertTrue(ServiceManager.getInstance(app).getFavouritesSorted().isNotEmpty())

        // The item shows only where adsEnabled (a build flag, off here) is on; it asks nothing first.
        home.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.home_drawer_reset, 0)
        settle()

        // Reset empties the favourites, turns every feature off, and leaves app lock
        // uninitialised, even though drawerUser had turned it on.
        assertTrue(ServiceManager.getInstance(app).getFavouritesSorted().isEmpty())
        assertTrue(Feature.values().none { features.isFeatureEnabled(it) })
        assertEquals(LockState.NOT_INITIALIZED, POPAppLockManager.getInstance(app).lockState)
    }

    @Test
    fun aUsernameAddedFromHomeBecomesAContactAndAnUnknownOneIsRefused() {
        // BackendServer answers the app's requests here, and it reports the one-time code and the
        // account uid it issued for a number.
        val server = BackendServer.forApp()
        val bob = "+33612340107"
        val auth = POPAuthManager.getInstance(app)
        var sent = false
        // The contact's account is made first: request a one-time code, then create the account
        // with the code the server last issued for that number.
        auth.requestOtp(bob) { success, _, _ -> sent = success }
        awaitOnMain { sent }
        var created = false
        auth.createOrResetAccount(bob, auth.newPassword, server.lastCode(bob)) { success, _, _ -> created = success }
        awaitOnMain { created }
        // The user doing the adding has a different number from the account created above.
        returningUser("+33612340106")
        val home = homeWithDrawer()

        // Shows a new add-contact dialog and submits the username. The outcome comes later, so
        // callers wait for the result alert.
        fun add(username: String) {
            AddContactDialogFragment.newInstance().show(home.supportFragmentManager, null)
            settle()
            val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            dialog.findViewById<TextInputEditText>(R.id.editUsername)!!.setText(username)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }

        add(bob)
        // Success shows both as the alert's message and as a ContactR stored under the uid the
        // server gave that account.
        awaitOnMain { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() } == "Contact added" }
        val bobUid = server.accountUid(bob)
        awaitOnMain { ContactR.findInDb(bobUid, Realm.getDefaultInstance()) != null }

        // A username with no account gives an error alert that names it.
        add("nobody_here")
        awaitOnMain { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() } == "nobody_here could not be added" }
    }
}
