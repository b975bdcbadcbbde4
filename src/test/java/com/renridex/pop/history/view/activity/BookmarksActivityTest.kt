/*
 * Drives BookmarksActivity under Robolectric against a Realm store seeded with two bookmarks. It
 * checks the list order, the search filter, the result returned for a tapped row, and the row
 * menu's share and remove actions. setUp prepares preferences, Realm and the ad-block engine,
 * seeds the data, and builds the activity last so it opens on that data. The rows, titles and menu
 * helpers look up the laid-out rows again on each call, so they show the list as it is after every
 * change, and each click is followed by idling the main looper.
 */
package com.renridex.pop.history.view.activity

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.laidOutRows
import com.renridex.poplib.manager.POPAdBlockManager
import com.renridex.poplib.manager.POPBookmarksManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.awaitOnMain
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookmarksActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<BookmarksActivity>
    private lateinit var realm: Realm

    @Before
    fun setUp() {
        POPSharedPreferencesManager.init(app)
        POPRealmManager.install(app)
        POPAdBlockManager.getInstance(app).initEngine()
        realm = Realm.getDefaultInstance()
        // Both pages are toggled once in a single transaction; the titles asserted later show that
        // both end up saved.
        realm.executeTransaction {
            POPBookmarksManager.getInstance(app).toggleBookmark("https://recipes.example/pancakes", "Pancakes", it)
            POPBookmarksManager.getInstance(app).toggleBookmark("https://news.example/today", "Morning news", it)
        }
        // Saved a minute apart: the newest comes first.
        realm.executeTransaction {
            val pancakes = POPBookmarksManager.getInstance(app).getBookmark("https://recipes.example/pancakes", it)!!
            // Moving the pancakes entry back 60 000 ms makes it strictly older than the news
            // entry. The expected order is then "Morning news", "Pancakes", however close together
            // the two inserts ran.
            pancakes.date = java.util.Date(pancakes.date.time - 60_000L)
        }
        controller = Robolectric.buildActivity(BookmarksActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        // Takes the activity through the rest of its lifecycle, so the next test builds a new one.
        controller.pause().stop().destroy()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun rows() = controller.get().findViewById<RecyclerView>(R.id.recyclerView).laidOutRows()

    private fun titles() = rows().map { it.findViewById<TextView>(R.id.bookmarkTitle).text.toString() }

    /** Opens the row's menu and taps one of its two actions. */
    private fun menu(row: View, action: Int) {
        row.findViewById<View>(R.id.bookmarkOptionMenu).performClick()
        idle()
        // The menu's actions are found in the latest popup window the app's shadow recorded, so
        // the popup must already be open (the first click plus idle) before the action id is
        // looked up.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(action).performClick()
        idle()
    }

    @Test
    fun aSearchedBookmarkIsOpened() {
        assertEquals(listOf("Morning news", "Pancakes"), titles())

        // Passing false changes the query text without submitting it, so the filtering seen below
        // follows the text change alone.
        controller.get().findViewById<SearchView>(R.id.svSearch).setQuery("pancake", false)
        // The list filters in the background.
        awaitOnMain { titles() == listOf("Pancakes") }

        rows()[0].findViewById<View>(R.id.bookmarkTitleLayout).performClick()
        idle()
        val activity = controller.get()
        // The caller receives this result code together with the tapped row's URL in
        // BOOKMARK_URL_RESULT.
        assertEquals(635, shadowOf(activity).resultCode)
        assertEquals("https://recipes.example/pancakes", shadowOf(activity).resultIntent.getStringExtra("BOOKMARK_URL_RESULT"))
    }

    @Test
    fun aBookmarkIsSharedThenRemoved() {
        // Row 1 is Pancakes, the older entry, so sharing targets its URL. The started activity is
        // a chooser that carries the ACTION_SEND intent in EXTRA_INTENT.
        menu(rows()[1], R.id.openedPopupLayout)
        val chooser = shadowOf(controller.get()).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals("https://recipes.example/pancakes", shared.getStringExtra(Intent.EXTRA_TEXT))

        // Removing goes through the same menu. Afterwards, both the stored bookmarks and the
        // visible rows must drop to the one entry that remains.
        menu(rows()[1], R.id.manageListPopupLayout)
        assertEquals(listOf("Morning news"), POPBookmarksManager.getInstance(app).getBookmarks(realm).map { it.title })
        assertEquals(listOf("Morning news"), titles())
    }
}
