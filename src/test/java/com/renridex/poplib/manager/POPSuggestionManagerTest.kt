package com.renridex.poplib.manager

import android.app.Application
import androidx.lifecycle.MutableLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.server.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class POPSuggestionManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = BackendServer.forApp()

    @Test
    fun newsOfTheChosenCategoryLoadFromItsFeed() {
        POPSharedPreferencesManager.init(app)
        // Only the category picked during onboarding: no list of categories was saved.
        POPSharedPreferencesManager.selectedOnboardingMVPCategory = "Sports"
        val liveData = MutableLiveData<POPSuggestionManager.LoadSuggestionDataEvent>()

        POPSuggestionManager.getInstance(app).loadAllSuggestions(liveData, "load-1")
        awaitOnMain { liveData.value?.isLoading == false }

        val suggestions = liveData.value!!.suggestions
        assertEquals(8, suggestions.size)
        assertTrue(suggestions.all { it.category == POPSuggestionManager.SuggestionCategory.SPORTS })
        assertTrue(suggestions.first().title.startsWith("Story 1 of section"))
        assertTrue(suggestions.first().url.startsWith(server.url()))
    }
}
