/*
 * Checks that switching the ad blocker, clearing tabs on exit and the app lock on and off also
 * changes the settings each feature drives: the ad-block engine state, clearAllTabsOnExit and
 * appLockMode. Shared preferences and the Realm are set up first. The ad-block engine is started
 * and awaited before any feature is touched. Once all three are switched off, the browser is
 * expected to be the only feature still enabled.
 */
package com.renridex.poplib.manager

import android.app.Application
import org.adblockplus.libadblockplus.android.settings.AdblockHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.server.BackendServer
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class POPFeatureManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    init {
        // POPApiManager takes the server's address when first used.
        BackendServer.forApp()
    }

    @Test
    fun switchingFeaturesOnAndOffAppliesTheirSideEffects() {
        POPSharedPreferencesManager.init(app)
        POPRealmManager.install(app)
        val features = POPFeatureManager.getInstance(app)
        val adBlock = POPAdBlockManager.getInstance(app)
        adBlock.initEngine()
        // On a first start the engine saves its default state in the background.
        awaitOnMain { AdblockHelper.get().storage.load() != null }
        // appLockDate is given a value before APPLOCK is switched on.
        POPSharedPreferencesManager.appLockDate = Date()

        // All three toggles pass fromBurgerMenu = true, which is the path whose side effects the
        // asserts below check.
        features.enableFeature(Feature.ADBLOCKER, fromBurgerMenu = true)
        features.enableFeature(Feature.CLEARTABS, fromBurgerMenu = true)
        features.enableFeature(Feature.APPLOCK, fromBurgerMenu = true)
        assertTrue(features.isFeatureEnabled(Feature.ADBLOCKER))
        // Every feature but the chat and the app lock brings the browser.
        assertTrue(features.isFeatureEnabled(Feature.BROWSER))
        assertTrue(adBlock.isEnabled())
        assertTrue(POPSharedPreferencesManager.clearAllTabsOnExit)
        // Enabling APPLOCK is expected to set the lock mode to TIME1, and disabling it is expected
        // to set DISABLED.
        assertEquals(LockMode.TIME1, POPSharedPreferencesManager.appLockMode)

        features.disableFeature(Feature.ADBLOCKER, fromBurgerMenu = true)
        features.disableFeature(Feature.CLEARTABS, fromBurgerMenu = true)
        features.disableFeature(Feature.APPLOCK, fromBurgerMenu = true)
        assertFalse(features.isFeatureEnabled(Feature.ADBLOCKER))
        assertFalse(adBlock.isEnabled())
        assertFalse(POPSharedPreferencesManager.clearAllTabsOnExit)
        assertEquals(LockMode.DISABLED, POPSharedPreferencesManager.appLockMode)
        // The browser that these features brought in stays enabled after they are switched off.
        assertEquals(listOf(Feature.BROWSER), features.enabledFeatures())
    }
}
