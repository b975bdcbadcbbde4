/*
 * Checks that website suggestions come from the search provider chosen in the preferences; the
 * helper asks the manager the way the search screen does, then waits for the callback's answer.
 */
package com.renridex.poplib.manager

import android.app.Application
import com.renridex.pop.services.ServiceManager
import com.renridex.poplib.model.SearchProviders
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.server.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class POPWebsiteSuggestionManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = BackendServer.forApp()

    private fun suggest(query: String): List<String> {
        val manager = POPWebsiteSuggestionManager.getInstance(app)
        // Null until the provider's callback runs; awaitOnMain is given that change as its
        // condition.
        var results: List<String>? = null
        // As the search screen asks the chosen provider.
        when (ServiceManager.getInstance(app).getSearchProvider()) {
            SearchProviders.GOOGLE -> manager.googleSuggestions(query) { results = it }
            SearchProviders.QWANT -> manager.qwantSuggestions(query) { results = it }
            else -> manager.duckduckgoSuggestions(query) { results = it }
        }
        awaitOnMain { results != null }
        return results!!
    }

    @Test
    fun suggestionsForAQueryComeFromTheChosenProvider() {
        POPRealmManager.install(app)
        // Preferences are set up before any suggestion is asked for, since the provider is
        // switched through them below.
        POPSharedPreferencesManager.init(app)

        // DuckDuckGo until another provider is chosen.
        assertEquals(listOf("weather", "we news", "we today", "we near me", "we meaning"), suggest("we"))

        // The provider is stored by its id; from the next call on, suggest takes the Google
        // branch, and only its first suggestion is checked.
        POPSharedPreferencesManager.currentSearchProvider = SearchProviders.GOOGLE.id
        assertEquals("music", suggest("mu").first())
    }
}
