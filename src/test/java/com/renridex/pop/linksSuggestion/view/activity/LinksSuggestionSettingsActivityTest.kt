/*
 * Checks the interests round trip from the home feed. With sports chosen at onboarding, the feed's
 * first load holds only sports items. Tapping the edit text makes home start the settings screen
 * for a result, and that screen is built from the captured intent, then its selection is changed
 * and validated. The stored categories, the NEWS feature and RESULT_OK are checked. The result is
 * then handed back to home by hand, and the feed reloads with technology items only.
 */
package com.renridex.pop.linksSuggestion.view.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import com.renridex.pop.AppTestRunner
import com.renridex.pop.R
import com.renridex.pop.links.suggestion.ui.LinksSuggestionFragment
import com.renridex.pop.openHome
import com.renridex.pop.panel
import com.renridex.pop.suggestions.ui.LinkSuggestionItem
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.POPFeatureManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPSuggestionManager.SuggestionCategory
import com.renridex.poplib.manager.POPTutorialManager
import com.renridex.poplib.manager.awaitOnMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LinksSuggestionSettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun theChosenInterestsAreKeptAndHomesFeedFollowsThem() {
        // Seeded before home opens, so the feed's first load is already filtered by it.
        POPSharedPreferencesManager.selectedOnboardingCategories = listOf("SPORTS")
        // The edit-interests hint was already shown once.
        POPTutorialManager.getInstance(app).disableEditInterests()
        val home = openHome()
        val feed = home.panel<LinksSuggestionFragment>()
        // Re-reads the view model on each call. Only LinkSuggestionItem rows count, and the set
        // drops repeats, so two sports links still give {SPORTS}.
        fun categories() = feed.viewModel.items.filterIsInstance<LinkSuggestionItem>().map { it.category }.toSet()
        awaitOnMain { feed.viewModel.loadEvent.value?.isLoading == false }
        assertEquals(setOf(SuggestionCategory.SPORTS), categories())

        feed.requireView().findViewById<View>(R.id.editTextView).performClick()
        idle()
        // Pops the intent that home started for a result; it is used both to build the screen and
        // to address the result back to home.
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(LinksSuggestionSettingsActivity::class.java.name, request.intent.component!!.className)
        val screen = Robolectric.buildActivity(LinksSuggestionSettingsActivity::class.java, request.intent).setup().get()
        // The buttons follow the categories: the second is sports, the fourth technology.
        val sports = screen.findViewById<Button>(R.id.btn_links_suggestion_settings_business)
        val technology = screen.findViewById<Button>(R.id.btn_links_suggestion_settings_planet)
        assertEquals("Sports", sports.text.toString())
        // Sports starts selected, so this click unselects it and the next click adds technology,
        // leaving only TECHNOLOGY as asserted below.
        sports.performClick()
        technology.performClick()
        screen.findViewById<Button>(R.id.validateButton).performClick()
        idle()

        assertEquals(listOf("TECHNOLOGY"), POPSharedPreferencesManager.selectedOnboardingCategories)
        assertTrue(POPFeatureManager.getInstance(app).isFeatureEnabled(Feature.NEWS))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Nothing in this test routes the result to home on its own, so it is delivered here with
        // the same request intent.
        shadowOf(home).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        // Requires items as well as an ended load, so the check only passes once the reloaded feed
        // holds items.
        awaitOnMain { feed.viewModel.loadEvent.value?.isLoading == false && categories().isNotEmpty() }
        assertEquals(setOf(SuggestionCategory.TECHNOLOGY), categories())
    }
}
