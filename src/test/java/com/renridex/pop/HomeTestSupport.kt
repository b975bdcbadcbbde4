package com.renridex.pop

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.poplib.manager.POPTutorialManager
import com.renridex.poplib.manager.POPVariationManager
import com.renridex.poplib.manager.awaitOnMain
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Opens home as a user past the notices, the intro and the welcome picker finds it. */
internal fun openHome(): HomeActivity {
    val app = RuntimeEnvironment.getApplication()
    POPVariationManager.getInstance(app).didShowChatMaintenance()
    POPVariationManager.getInstance(app).didShowIntro()
    POPTutorialManager.getInstance(app).disableWelcomeScreen()
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    // Long enough for the panels to be laid out again after they refresh on start.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    return home
}

/** Home's panel of the given type. */
internal inline fun <reified T : Fragment> HomeActivity.panel(): T =
    supportFragmentManager.fragments.filterIsInstance<T>().single()

/**
 * The row at this position once the list has laid it out: the lists refresh when the app's data
 * changes in the background, and lay their rows out on the next frame.
 */
internal fun RecyclerView.row(position: Int): View {
    awaitOnMain {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        findViewHolderForAdapterPosition(position) != null
    }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The rows of a list laid out at a phone's size (Robolectric leaves a screen's list unsized). */
internal fun RecyclerView.laidOutRows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return (0 until childCount).map { getChildAt(it) }
}
