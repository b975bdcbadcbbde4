package com.renridex.pop.linksSuggestion.view.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.PanelHostActivity
import com.renridex.pop.R
import com.renridex.pop.links.suggestion.ui.LinksSuggestionFragment
import com.renridex.pop.startPanels
import com.renridex.pop.suggestions.ui.LinkSuggestionItem
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.POPFeatureManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPSuggestionManager.SuggestionCategory
import com.renridex.poplib.manager.awaitOnMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.server.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LinksSuggestionSettingsActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun theChosenInterestsAreKeptAndTheFeedFollowsThem() {
        BackendServer.forApp()
        startPanels(app)
        POPSharedPreferencesManager.selectedOnboardingCategories = listOf("SPORTS")
        val intent = Intent(app, LinksSuggestionSettingsActivity::class.java).putExtra("EXTRA_FEATURE", Feature.NEWS.name)
        val screen = Robolectric.buildActivity(LinksSuggestionSettingsActivity::class.java, intent).setup().get()
        // The buttons follow the categories: the second is sports, the fourth technology.
        val sports = screen.findViewById<Button>(R.id.btn_links_suggestion_settings_business)
        val technology = screen.findViewById<Button>(R.id.btn_links_suggestion_settings_planet)
        assertEquals("Sports", sports.text.toString())

        sports.performClick()
        technology.performClick()
        screen.findViewById<Button>(R.id.validateButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("TECHNOLOGY"), POPSharedPreferencesManager.selectedOnboardingCategories)
        assertTrue(POPFeatureManager.getInstance(app).isFeatureEnabled(Feature.NEWS))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)

        val host = Robolectric.buildActivity(PanelHostActivity::class.java).setup().get()
        val feed = LinksSuggestionFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, feed).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.recyclerView)
        awaitOnMain { feed.viewModel.loadEvent.value?.isLoading == false && list.adapter!!.itemCount > 1 }
        assertEquals(setOf(SuggestionCategory.TECHNOLOGY), feed.viewModel.items.filterIsInstance<LinkSuggestionItem>().map { it.category }.toSet())
    }
}
