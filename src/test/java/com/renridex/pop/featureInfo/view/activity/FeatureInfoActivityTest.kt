package com.renridex.pop.featureInfo.view.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.renridex.pop.R
import com.renridex.pop.startPanels
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.POPFeatureManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeatureInfoActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun open(feature: Feature): Activity {
        startPanels(app)
        val intent = Intent(app, FeatureInfoActivity::class.java).putExtra("EXTRA_FEATURE", feature.name)
        return Robolectric.buildActivity(FeatureInfoActivity::class.java, intent).setup().get()
    }

    @Test
    fun enablingAFeatureTurnsItOnAndTakesItOffHome() {
        val screen = open(Feature.HISTORY)
        assertEquals(app.getString(R.string.feature_history_title), screen.findViewById<TextView>(R.id.titleTextView).text)

        screen.findViewById<Button>(R.id.enableButton).performClick()

        val features = POPFeatureManager.getInstance(app)
        assertTrue(features.isFeatureEnabled(Feature.HISTORY))
        assertFalse(Feature.HISTORY in features.featuresDisplayedOnHome())
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun notNowTakesTheFeatureOffHomeAndLeavesItOff() {
        val screen = open(Feature.APPLOCK)

        screen.findViewById<Button>(R.id.disableButton).performClick()

        val features = POPFeatureManager.getInstance(app)
        assertFalse(features.isFeatureEnabled(Feature.APPLOCK))
        assertFalse(Feature.APPLOCK in features.featuresDisplayedOnHome())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }
}
