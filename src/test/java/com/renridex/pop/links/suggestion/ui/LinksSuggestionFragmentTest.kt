/*
 * Checks the links suggestion feed on home against BackendServer. Before each test, the onboarding
 * categories are set to SPORTS, home is opened, and the LinksSuggestionFragment panel is taken;
 * the test then waits until loading has ended with nine adapter items. The first test checks that
 * a story comes from the server, and that sharing asks to enable chat and then opens the CHAT
 * feature screen. It also checks that tapping the row opens the story in the browser tab. The
 * second test records loadEvent's loading flags while the load-more row is tapped, and checks that
 * the list comes back with the same distinct stories.
 */
package com.renridex.pop.links.suggestion.ui

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.AppTestRunner
import com.renridex.pop.R
import com.renridex.pop.g.cache.action.SearchFragment
import com.renridex.pop.g.cache.action.SearchResultData
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.openHome
import com.renridex.pop.panel
import com.renridex.pop.row
import com.renridex.pop.suggestions.ui.LinkSuggestionItem
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.awaitOnMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowAlertDialog
import standin.server.BackendServer

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LinksSuggestionFragmentTest {
    // Starts the app (PopApp) before the test sets its preferences.
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Story URLs are checked to start with this server's url(), showing the feed was fetched from
     * it.
     */
    private val server = BackendServer.forApp()
    private lateinit var home: HomeActivity
    private lateinit var feed: LinksSuggestionFragment
    private lateinit var list: RecyclerView

    @Before
    fun showTheFeed() {
        // Stored before openHome, so the feed home requests is the sports one.
        POPSharedPreferencesManager.selectedOnboardingCategories = listOf("SPORTS")
        home = openHome()
        feed = home.panel()
        list = feed.requireView().findViewById(R.id.recyclerView)
        // The eight stories of the sports feed, then the "load more" row.
        awaitOnMain { feed.viewModel.loadEvent.value?.isLoading == false && list.adapter!!.itemCount == 9 }
    }

    @Test
    fun theFeedLoadsStoriesThatOpenAndShare() {
        // The first item is a story, not the footer, so the cast holds.
        val story = feed.viewModel.items[0] as LinkSuggestionItem
        assertTrue(story.url!!.startsWith(server.url()))
        val row = list.row(0)
        assertEquals(story.title, row.findViewById<TextView>(R.id.titleTextView).text.toString())

        // The chat is under maintenance: sharing asks to enable it, and "Discover" opens its screen.
        row.findViewById<View>(R.id.suggestionShareButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val alert = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.home_share_chat_must_be_enabled), shadowOf(alert).message.toString())
        // The positive button starts the feature screen for result with EXTRA_FEATURE set to CHAT.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("CHAT", shadowOf(home).nextStartedActivityForResult.intent.getStringExtra("EXTRA_FEATURE"))

        // Tapping the row itself loads the story's URL in the single browser tab under
        // SearchFragment.
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val tab = home.panel<SearchFragment>().childFragmentManager.fragments.filterIsInstance<SearchResultData>().single()
        assertEquals(story.url, tab.webView.url)
    }

    @Test
    fun loadMoreLoadsTheFeedAgain() {
        val states = mutableListOf<Boolean>()
        // observeForever delivers the current value at once, so clearing the list leaves only the
        // states the load-more produces.
        feed.viewModel.loadEvent.observeForever { states += it.isLoading }
        states.clear()

        // Position 8 is the load-more footer after the eight stories. Scrolling lays it out so
        // row(8) can find it.
        list.scrollToPosition(8)
        shadowOf(Looper.getMainLooper()).idle()
        list.row(8).findViewById<View>(R.id.loadMoreTextView).performClick()
        awaitOnMain { states.lastOrNull() == false }

        // The footer showed the loader, then came back under the same stories, each once.
        assertEquals(true, states.first())
        assertEquals(9, list.adapter!!.itemCount)
        assertEquals(8, feed.viewModel.items.filterIsInstance<LinkSuggestionItem>().map { it.url }.distinct().size)
    }
}
