package com.renridex.pop.featureInfo.view.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.Button
import com.renridex.pop.R
import com.renridex.pop.startPanels
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.POPFeatureManager
import com.renridex.poplib.model.SearchProviders
import org.junit.Assert.assertEquals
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
class SearchFeatureInfoActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun theChosenSearchProviderComesBackAndSearchIsOn() {
        startPanels(app)
        val intent = Intent(app, SearchFeatureInfoActivity::class.java).putExtra("EXTRA_FEATURE", Feature.SEARCH.name)
        val screen = Robolectric.buildActivity(SearchFeatureInfoActivity::class.java, intent).setup().get()

        screen.findViewById<View>(R.id.googleLayout).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.googleCheckMarkImageView).visibility)
        screen.findViewById<Button>(R.id.doneButton).performClick()

        assertTrue(POPFeatureManager.getInstance(app).isFeatureEnabled(Feature.SEARCH))
        val result = shadowOf(screen)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(SearchProviders.GOOGLE.id, result.resultIntent.getIntExtra("EXTRA_SELECTED_SEARCH_PROVIDER", -1))
    }
}
