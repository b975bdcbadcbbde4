/*
 * Runs the progress picker end to end under Robolectric. The shared-preferences, Realm and
 * ad-block managers are set up before the activity is built and brought to resumed. The test taps
 * the first two rows and checks that the subtitle counts both picks. It then presses start and
 * checks that ServiceManager's favourites show exactly the picked names and that HomeActivity is
 * started next.
 */
package com.renridex.pop.progressPicker.view.activity

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.services.ServiceManager
import com.renridex.poplib.manager.POPAdBlockManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.awaitOnMain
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
class ProgressPickerActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun thePickedWebappsBecomeFavourites() {
        POPSharedPreferencesManager.init(app)
        POPRealmManager.install(app)
        POPAdBlockManager.getInstance(app).initEngine()
        val controller = Robolectric.buildActivity(ProgressPickerActivity::class.java).setup()
        val picker = controller.get()
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
        // Forces an exact 1080×1920 measure and layout so the RecyclerView has attached its
        // children before they are read. Each call lays the list out again, so it reflects adapter
        // changes made by earlier clicks. Only rows that fit this height are returned.
        fun rows(): List<View> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).map { list.getChildAt(it) }
        }
        // The rows may not exist right after setup, so the test waits until at least two are laid
        // out before reading or clicking any.
        awaitOnMain { rows().size >= 2 }

        // Names are captured before the clicks, so the later comparison uses what the rows showed
        // when they were picked.
        val picked = rows().take(2).map { it.findViewById<TextView>(R.id.nameTextView).text.toString() }
        rows()[0].performClick()
        rows()[1].performClick()
        // Runs the tasks posted to the main looper so the click handlers have updated the subtitle
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2/10 webapps added", picker.findViewById<TextView>(R.id.progressSubTitleTextView).text.toString())

        picker.findViewById<View>(R.id.startButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val services = ServiceManager.getInstance(app)
        // Compared as sets, so the favourites' sort order need not match the tap order.
        assertEquals(picked.toSet(), services.getFavouritesSorted().map { services.getDisplayName(it.url) }.toSet())
        assertEquals(HomeActivity::class.java.name, shadowOf(picker).nextStartedActivity.component!!.className)
        // Brings the activity down through pause, stop and destroy.
        controller.pause().stop().destroy()
    }
}
