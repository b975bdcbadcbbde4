/*
 * Checks that POPVariationManager draws one of three variations, applies that variation's starting
 * features and home layout, and keeps the same variation when initVariation runs again. The Remote
 * Config defaults are loaded from the app's XML before the manager is fetched, and the invitation
 * banner is read from those defaults.
 */
package com.renridex.poplib.manager

import android.app.Application
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.renridex.pop.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.server.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class POPVariationManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    init {
        // POPApiManager takes the server's address when first used.
        BackendServer.forApp()
    }

    @Test
    fun aVariationIsDrawnOnceAndTheBannerFollowsRemoteConfigDefaults() {
        POPSharedPreferencesManager.init(app)
        POPRealmManager.install(app)
        POPAdBlockManager.getInstance(app).initEngine()
        // The defaults are set before any read, and the banner check depends on them.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
        val variations = POPVariationManager.getInstance(app)

        variations.initVariation()
        val drawn = variations.getCurrentVariation()!!
        // The drawn name is passed as the assertion message, so a failure shows which variation
        // was drawn.
        assertTrue(drawn.name, drawn.name.endsWith("_15A") || drawn.name.endsWith("_15B") || drawn.name.endsWith("_15C"))
        // The variations 15B and 15C start with search, news and services.
        val withDefaults = drawn != POPVariationManager.Variation.NO_FEATURE_ENABLED_15A
        assertEquals(withDefaults, POPFeatureManager.getInstance(app).isFeatureEnabled(Feature.NEWS))
        // Only FEATURE_BURGER_MENU_15B is expected to hide the feature buttons on the home screen.
        assertEquals(drawn == POPVariationManager.Variation.FEATURE_BURGER_MENU_15B, variations.hideFeatureButtonsOnHome())
        // A second initVariation must keep the variation that was already drawn rather than
        // drawing again.
        variations.initVariation()
        assertEquals(drawn, variations.getCurrentVariation())

        // "display_invite_banner" is "true" in the defaults.
        assertTrue(variations.shouldDisplayInvitationBanner())
    }
}
