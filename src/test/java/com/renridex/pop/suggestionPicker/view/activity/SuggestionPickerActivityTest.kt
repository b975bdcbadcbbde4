package com.renridex.pop.suggestionPicker.view.activity

import android.app.Application
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.startPanels
import com.renridex.poplib.manager.POPTutorialManager
import com.renridex.poplib.manager.awaitOnMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SuggestionPickerActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun theServicesPickedOnFirstRunBecomeFavouritesAndHomeOpens() {
        startPanels(app)
        val services = ServiceManager.getInstance(app)
        val suggested = services.getSuggestedServices()
        val picker = Robolectric.buildActivity(SuggestionPickerActivity::class.java).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
        awaitOnMain { list.adapter?.itemCount == suggested.size && list.findViewHolderForAdapterPosition(0) != null }

        // Every suggestion starts picked; the first one is left out.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val size = suggested.drop(1).sumOf { services.getServiceSize(it) }
        assertEquals("$size MB", picker.findViewById<TextView>(R.id.totalSavedSizeTextView).text.toString())
        picker.findViewById<Button>(R.id.validateButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(HomeActivity::class.java.name, shadowOf(picker).nextStartedActivity.component!!.className)
        assertEquals(suggested.drop(1), services.getFavouritesSorted().map { services.matchServiceForUrl(it.url) })
        assertFalse(POPTutorialManager.getInstance(app).shouldShowWelcomeScreen())
    }
}
