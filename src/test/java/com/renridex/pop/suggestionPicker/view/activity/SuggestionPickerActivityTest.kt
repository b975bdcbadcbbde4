/*
 * Follows a first launch. The chat-maintenance and intro screens are marked as shown before
 * MainActivity is built from the launcher intent, and its next started activity must be the
 * suggestion picker. The picker is built from that intent, waited on until its list is bound, and
 * validated. The test then expects HomeActivity next, every suggestion among the favourites, and
 * the welcome screen no longer due.
 */
package com.renridex.pop.suggestionPicker.view.activity

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.AppTestRunner
import com.renridex.pop.R
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.view.activity.MainActivity
import com.renridex.poplib.manager.POPTutorialManager
import com.renridex.poplib.manager.POPVariationManager
import com.renridex.poplib.manager.awaitOnMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SuggestionPickerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun onFirstRunThePickedServicesBecomeFavouritesBeforeHomeOpens() {
        POPVariationManager.getInstance(app).didShowChatMaintenance()
        POPVariationManager.getInstance(app).didShowIntro()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val main = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(SuggestionPickerActivity::class.java.name, next.component!!.className)

        val services = ServiceManager.getInstance(app)
        // Read before the picker opens, so the checks compare against the list it is expected to
        // show.
        val suggested = services.getSuggestedServices()
        val picker = Robolectric.buildActivity(SuggestionPickerActivity::class.java, next).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the adapter holds one item per suggestion and the first position has a view
        // holder, so the list has been laid out.
        awaitOnMain { list.adapter?.itemCount == suggested.size && list.findViewHolderForAdapterPosition(0) != null }
        // Every suggestion starts picked: the label sums their sizes.
        val size = suggested.sumOf { services.getServiceSize(it) }
        // The label is the summed size followed by a space and MB, formatted as the sum's own
        // string form.
        assertEquals("$size MB", picker.findViewById<TextView>(R.id.totalSavedSizeTextView).text.toString())
        picker.findViewById<Button>(R.id.validateButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(HomeActivity::class.java.name, shadowOf(picker).nextStartedActivity.component!!.className)
        // containsAll lets the favourites hold more than the suggestions.
        assertTrue(services.getFavouritesSorted().map { services.matchServiceForUrl(it.url) }.containsAll(suggested))
        assertFalse(POPTutorialManager.getInstance(app).shouldShowWelcomeScreen())
    }
}
