/*
 * Covers two ways POPSuggestionManager builds news suggestions from feeds served by BackendServer.
 * The first test loads every suggestion for the onboarding category into a LiveData and waits
 * until loading ends. The second calls LoadSuggestionsByCategoryLambda directly on a technology
 * feed. It checks both the suggestions passed to the callback and those the manager keeps.
 */
package com.renridex.poplib.manager

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.prof.rssparser.Channel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.server.BackendServer
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class POPSuggestionManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * server.url() is the prefix that suggestion links and image addresses are expected to start
     * with.
     */
    private val server = BackendServer.forApp()

    @Test
    fun newsOfTheChosenCategoryLoadFromItsFeed() {
        POPSharedPreferencesManager.init(app)
        // Only the category picked during onboarding: no list of categories was saved.
        POPSharedPreferencesManager.selectedOnboardingMVPCategory = "Sports"
        val liveData = MutableLiveData<POPSuggestionManager.LoadSuggestionDataEvent>()

        POPSuggestionManager.getInstance(app).loadAllSuggestions(liveData, "load-1")
        // Loading is finished when the posted event's isLoading turns false. The suggestions are
        // read from that same event.
        awaitOnMain { liveData.value?.isLoading == false }

        val suggestions = liveData.value!!.suggestions
        // Eight stories are expected, all from the Sports feed, since
        // selectedOnboardingMVPCategory is the only category that was set.
        assertEquals(8, suggestions.size)
        assertTrue(suggestions.all { it.category == POPSuggestionManager.SuggestionCategory.SPORTS })
        assertTrue(suggestions.first().title.startsWith("Story 1 of section"))
        assertTrue(suggestions.first().url.startsWith(server.url()))
    }

    @Test
    fun theSecondFeedPipelineReadsEachArticlesPageThenTakesTheHeldSuggestionsFromTheList() {
        val manager = POPSuggestionManager.getInstance(app)
        manager.resetSuggestions()
        val technology = POPSuggestionManager.SuggestionCategory.TECHNOLOGY
        // The feed is parsed once here so the same Channel can be passed to each run and its
        // article links compared.
        val feed = URL(technology.urlDefault).openStream().use { Channel.with(it) }
        // run waits until the callback has set result, so each call returns one finished list.
        fun run(channel: Channel?): List<POPSuggestionManager.Suggestion> {
            var result: List<POPSuggestionManager.Suggestion>? = null
            // The 3 matches the three articles expected back. The lambda is built and invoked with
            // the channel at once.
            LoadSuggestionsByCategoryLambda(manager, CopyOnWriteArrayList(), 3, { result = it }, technology)(channel)
            awaitOnMain { result != null }
            return result!!
        }

        // The first three articles, each with its page's title, address and picture, are shown; the manager holds them.
        val first = run(feed)
        assertEquals(feed.articles.take(3).map { it.link }, first.map { it.url })
        assertTrue(first.all { it.title.startsWith("Us ") && it.imageUrl == server.url() + "news.example/og-image.png" && it.category == technology })
        // Both _suggestionsLiveData and suggestions are read to confirm the manager kept the
        // result.
        assertEquals(first, manager._suggestionsLiveData.value!!.suggestions)
        assertTrue(manager.suggestions.containsAll(first))
        // A second run takes them from the manager's list; a run with no feed ends with none.
        assertEquals(first, run(feed))
        // A null channel still reaches the callback, with an empty list. Otherwise the wait in run
        // would never end.
        assertEquals(emptyList<POPSuggestionManager.Suggestion>(), run(null))
    }
}
