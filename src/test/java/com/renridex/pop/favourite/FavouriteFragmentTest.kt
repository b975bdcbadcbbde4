/*
 * Exercises the favourites grid on home. Before each test, default favourites are seeded,
 * HomeActivity is opened, and its FavouriteFragment and list are looked up. The tests click a tile
 * to open its URL in a SearchResultData tab, long-press one to delete it through
 * FavouriteMenuSheet, and drag the first tile onto the second to reorder them. pressAndDrag feeds
 * a synthetic touch gesture to the RecyclerView. favourites() reads the stored order as matched
 * service names.
 */
package com.renridex.pop.favourite

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.AppTestRunner
import com.renridex.pop.R
import com.renridex.pop.g.cache.action.SearchFragment
import com.renridex.pop.g.cache.action.SearchResultData
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.openHome
import com.renridex.pop.panel
import com.renridex.pop.row
import com.renridex.pop.services.ServiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class FavouriteFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var services: ServiceManager
    private lateinit var home: HomeActivity
    private lateinit var fragment: FavouriteFragment
    private lateinit var list: RecyclerView

    @Before
    fun showFavourites() {
        services = ServiceManager.getInstance(app)
        // YouTube and Wikipedia, then the add tile.
        services.seedDefaultFavourites()
        home = openHome()
        fragment = home.panel()
        list = fragment.requireView().findViewById(R.id.recyclerView)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each stored favourite's url is mapped to its matched service, so the order compares as names
     * such as "wikipedia".
     */
    private fun favourites() = services.getFavouritesSorted().map { services.matchServiceForUrl(it.url) }

    private fun tile(position: Int): View = list.row(position)

    /** Presses tile `from` until the long press fires, slides onto tile `to` and lets go. */
    private fun pressAndDrag(from: Int, to: Int) {
        val start = tile(from)
        val end = tile(to)
        // Every event reuses this down time, which makes them one gesture.
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, view: View, past: Float) {
            // Events land at the tile's centre, shifted right by the given pixels.
            val x = view.left + view.width / 2f + past
            val y = view.top + view.height / 2f
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
            idle()
        }
        send(MotionEvent.ACTION_DOWN, start, 0f)
        // A second of looper time passes the long-press timeout before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        if (from != to) {
            // Two moves with different offsets, so the second still moves relative to the first.
            send(MotionEvent.ACTION_MOVE, end, 10f)
            send(MotionEvent.ACTION_MOVE, end, 12f)
        }
        // With from equal to to, no move is sent and the gesture is a plain long press.
        send(MotionEvent.ACTION_UP, end, if (from != to) 12f else 0f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun aFavouriteOpensItsPage() {
        tile(0).performClick()
        idle()

        // single() checks that the click opened exactly one result tab.
        val tab = home.panel<SearchFragment>().childFragmentManager.fragments.filterIsInstance<SearchResultData>().single()
        assertEquals(services.getFavouritesSorted()[0].url, tab.webView.url)
    }

    @Test
    fun aLongPressOffersOrganizeAndDelete() {
        // Same start and end: a long press with no drag.
        pressAndDrag(0, 0)

        // The long press opens no page; it brings up the menu of that favourite.
        assertTrue(home.supportFragmentManager.fragments.none { it is SearchFragment })
        val sheet = fragment.childFragmentManager.fragments.filterIsInstance<FavouriteMenuSheet>().single()
        val dialog = sheet.dialog!!
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<Button>(R.id.btnOrganize).isShown)
        dialog.findViewById<Button>(R.id.btnDelete).performClick()
        idle()

        // YouTube, first in the seeded order, was the one pressed and deleted.
        assertEquals(listOf("wikipedia"), favourites())
        // Wikipedia, then the add tile.
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    fun aFavouriteIsReorderedByDrag() {
        pressAndDrag(0, 1)

        // Dropping the first tile on the second swaps the two.
        assertEquals(listOf("wikipedia", "youtube"), favourites())
    }
}
