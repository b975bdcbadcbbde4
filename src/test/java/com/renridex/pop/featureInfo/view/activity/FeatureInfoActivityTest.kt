/*
 * Covers the feature information screens and what their buttons leave in POPFeatureManager. One
 * test goes from home's feature list through the start-for-result round trip and back to the list.
 * The others open a screen directly with the EXTRA_FEATURE extra and check the feature state and
 * the screen's result: declining, enabling the ad blocker after its alert, and choosing a search
 * provider.
 */
package com.renridex.pop.featureInfo.view.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.AppTestRunner
import com.renridex.pop.R
import com.renridex.pop.featurelist.view.fragment.FeatureListFragment
import com.renridex.pop.openHome
import com.renridex.pop.panel
import com.renridex.pop.row
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.POPAdBlockManager
import com.renridex.poplib.manager.POPFeatureManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPVariationManager
import com.renridex.poplib.model.SearchProviders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class FeatureInfoActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use calls getInstance again instead of holding one instance.
     */
    private val features get() = POPFeatureManager.getInstance(app)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A feature's screen as home opens it. */
    private fun <T : Activity> open(screen: Class<T>, feature: Feature): T =
        Robolectric.buildActivity(screen, Intent(app, screen).putExtra("EXTRA_FEATURE", feature.name)).setup().get()

    @Test
    fun enablingAFeatureTurnsItOnAndHomeDropsItFromItsList() {
        // A device that drew a variation with the feature buttons on home (15B, drawn at random
        // at install like the others, has none).
        POPSharedPreferencesManager.currentVariation = POPVariationManager.Variation.NO_FEATURE_ENABLED_15A.toString()
        val home = openHome()
        val list = home.panel<FeatureListFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The row count before enabling, compared after the result comes back.
        val shown = list.adapter!!.itemCount
        // The row index is taken from featuresDisplayedOnHome, which this relies on matching the
        // list's order.
        list.row(features.featuresDisplayedOnHome().indexOf(Feature.HISTORY)).performClick()
        idle()
        // Home starts the screen for a result; the same intent is reused to build it and to return
        // the result.
        val request = shadowOf(home).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(FeatureInfoActivity::class.java, request.intent).setup().get()
        assertEquals(app.getString(R.string.feature_history_title), screen.findViewById<TextView>(R.id.titleTextView).text)

        screen.findViewById<Button>(R.id.enableButton).performClick()
        assertTrue(features.isFeatureEnabled(Feature.HISTORY))
        assertTrue(screen.isFinishing)
        // Hands the screen's result back to home as Android would, so home refreshes its list.
        shadowOf(home).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()

        assertFalse(Feature.HISTORY in features.featuresDisplayedOnHome())
        // Enabling History removes exactly one row.
        assertEquals(shown - 1, list.adapter!!.itemCount)
    }

    @Test
    fun notNowTakesTheFeatureOffHomeAndLeavesItOff() {
        val screen = open(FeatureInfoActivity::class.java, Feature.APPLOCK)

        screen.findViewById<Button>(R.id.disableButton).performClick()

        assertFalse(features.isFeatureEnabled(Feature.APPLOCK))
        assertFalse(Feature.APPLOCK in features.featuresDisplayedOnHome())
        // Declining still returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun enablingTheBlockerAsksAboutSlowerPagesThenTurnsItOn() {
        val screen = open(FeatureAdBlockerActivity::class.java, Feature.ADBLOCKER)

        screen.findViewById<Button>(R.id.enableButton).performClick()
        // Idling lets the alert show before it is looked up.
        idle()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.adblock_content_2), shadowOf(alert).message)
        // The positive button accepts the slower pages and turns the blocker on.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertTrue(features.isFeatureEnabled(Feature.ADBLOCKER))
        assertTrue(POPAdBlockManager.getInstance(app).isEnabled())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun theChosenSearchProviderComesBackAndSearchIsOn() {
        val screen = open(SearchFeatureInfoActivity::class.java, Feature.SEARCH)

        screen.findViewById<View>(R.id.googleLayout).performClick()
        // The check mark shows at once on selection, before Done is pressed.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.googleCheckMarkImageView).visibility)
        screen.findViewById<Button>(R.id.doneButton).performClick()

        assertTrue(features.isFeatureEnabled(Feature.SEARCH))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Defaulting to -1 makes the assertion fail if the extra is missing.
        assertEquals(SearchProviders.GOOGLE.id, shadowOf(screen).resultIntent.getIntExtra("EXTRA_SELECTED_SEARCH_PROVIDER", -1))
    }
}
