package com.renridex.pop.links.suggestion.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.AppTestRunner
import com.renridex.pop.PanelHostActivity
import com.renridex.pop.R
import com.renridex.pop.suggestions.ui.LinkSuggestionItem
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.awaitOnMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import standin.server.BackendServer

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LinksSuggestionFragmentTest {
    // Starts the app (PopApp) before the test sets its preferences.
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer.forApp()
    private lateinit var host: PanelHostActivity
    private lateinit var feed: LinksSuggestionFragment
    private lateinit var list: RecyclerView

    @Before
    fun showTheFeed() {
        POPSharedPreferencesManager.selectedOnboardingCategories = listOf("SPORTS")
        host = Robolectric.buildActivity(PanelHostActivity::class.java).setup().get()
        feed = LinksSuggestionFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, feed).commitNow()
        list = host.findViewById(R.id.recyclerView)
        // The eight stories of the sports feed, then the "load more" row.
        awaitOnMain { feed.viewModel.loadEvent.value?.isLoading == false && list.adapter!!.itemCount == 9 }
    }

    @Test
    fun theFeedLoadsStoriesThatOpenAndShare() {
        val story = feed.viewModel.items[0] as LinkSuggestionItem
        assertTrue(story.url!!.startsWith(server.url()))
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(story.title, row.findViewById<TextView>(R.id.titleTextView).text.toString())

        row.performClick()
        row.findViewById<View>(R.id.suggestionShareButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("open:${story.url}", "share:${story.url}"), host.calls)
    }

    @Test
    fun loadMoreLoadsTheFeedAgain() {
        val states = mutableListOf<Boolean>()
        feed.viewModel.loadEvent.observeForever { states += it.isLoading }
        states.clear()

        list.scrollToPosition(8)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(8)!!.itemView.findViewById<View>(R.id.loadMoreTextView).performClick()
        awaitOnMain { states.lastOrNull() == false }

        // The footer showed the loader, then came back under the same stories, each once.
        assertEquals(true, states.first())
        assertEquals(9, list.adapter!!.itemCount)
        assertEquals(8, feed.viewModel.items.filterIsInstance<LinkSuggestionItem>().map { it.url }.distinct().size)
    }
}
