package com.renridex.pop.featurelist.view.fragment

import android.app.Application
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.PanelHostActivity
import com.renridex.pop.R
import com.renridex.pop.startPanels
import com.renridex.poplib.manager.POPFeatureManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeatureListFragmentTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun theFeatureListOpensEachFeaturesScreen() {
        startPanels(app)
        val host = Robolectric.buildActivity(PanelHostActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, FeatureListFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val list = host.findViewById<RecyclerView>(R.id.recyclerView)
        val features = POPFeatureManager.getInstance(app).featuresDisplayedOnHome()

        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(app.getString(R.string.feature_search_title), first.findViewById<TextView>(R.id.featureTextView).text)
        // The search icon, named by its number in FeatureItem.
        assertEquals(2131230818, shadowOf(first.findViewById<ImageView>(R.id.featureImageView).drawable).createdFromResId)
        features.indices.forEach {
            list.findViewHolderForAdapterPosition(it)!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(features.map { "feature:$it" }, host.calls)
    }
}
