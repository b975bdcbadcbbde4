/*
 * Checks under Robolectric that the home feature list panel shows the features the feature manager
 * puts on home, and that tapping each row starts the matching screen. The test stores a variation,
 * opens home with the shared openHome helper, then reads the RecyclerView inside the
 * FeatureListFragment panel. Rows are matched to features by their index in
 * featuresDisplayedOnHome, so the expected list is built from that same list in the same order.
 * Each click is followed by idling the main looper, so the activity it started is recorded before
 * it is read.
 */
package com.renridex.pop.featurelist.view.fragment

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.AppTestRunner
import com.renridex.pop.R
import com.renridex.pop.featureInfo.view.activity.FeatureAdBlockerActivity
import com.renridex.pop.featureInfo.view.activity.FeatureInfoActivity
import com.renridex.pop.featureInfo.view.activity.FeatureTrackerShieldActivity
import com.renridex.pop.featureInfo.view.activity.SearchFeatureInfoActivity
import com.renridex.pop.linksSuggestion.view.activity.LinksSuggestionSettingsActivity
import com.renridex.pop.openHome
import com.renridex.pop.panel
import com.renridex.pop.row
import com.renridex.pop.servicepicker.view.activity.ServicePickerActivity
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.POPFeatureManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPVariationManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class FeatureListFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun eachFeatureOnHomeOpensItsScreen() {
        // A device that drew a variation with the feature buttons on home (15B, drawn at random
        // at install like the others, has none).
        POPSharedPreferencesManager.currentVariation = POPVariationManager.Variation.NO_FEATURE_ENABLED_15A.toString()
        val home = openHome()
        val list = home.panel<FeatureListFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The row order under test is this list's order, and indexOf finds the history row
        // wherever the stored variation places it.
        val features = POPFeatureManager.getInstance(app).featuresDisplayedOnHome()
        val history = list.row(features.indexOf(Feature.HISTORY))
        assertEquals(app.getString(R.string.feature_history_title), history.findViewById<TextView>(R.id.featureTextView).text)
        // The history icon, named by its number in FeatureItem.
        assertEquals(2131230815, shadowOf(history.findViewById<ImageView>(R.id.featureImageView).drawable).createdFromResId)

        // Each row is clicked in turn and reduced to "class:extra" for the activity it started for
        // result. Reading nextStartedActivityForResult takes that entry off Robolectric's queue,
        // so each pass reads only the screen its own click started.
        val opened = features.indices.map {
            list.row(it).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val screen = shadowOf(home).nextStartedActivityForResult.intent
            screen.component!!.className + ":" + screen.getStringExtra("EXTRA_FEATURE")
        }

        // These features have screens of their own, and every other feature falls back to
        // FeatureInfoActivity. For example, HISTORY is expected as FeatureInfoActivity's class
        // name followed by ":HISTORY".
        val screens = mapOf(
            Feature.SEARCH to SearchFeatureInfoActivity::class.java,
            Feature.NEWS to LinksSuggestionSettingsActivity::class.java,
            Feature.ADBLOCKER to FeatureAdBlockerActivity::class.java,
            Feature.SHIELD to FeatureTrackerShieldActivity::class.java,
            Feature.SERVICES to ServicePickerActivity::class.java
        )
        // Comparing whole lists checks order and count as well as each target, so an extra,
        // missing or reordered row fails here.
        assertEquals(features.map { (screens[it] ?: FeatureInfoActivity::class.java).name + ":" + it.name }, opened)
    }
}
