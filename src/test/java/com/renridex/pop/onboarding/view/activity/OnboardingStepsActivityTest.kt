/*
 * Tests the intro steps. Paging to the welcome page and confirming opens home and marks onboarding
 * done. The welcome page's Terms of Use link opens a legal screen that loads the terms page in its
 * web view. The update notice's main button opens the intro steps.
 */
package com.renridex.pop.onboarding.view.activity

import android.app.Application
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.renridex.pop.AppTestRunner
import com.renridex.pop.R
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.legalDocument.view.activity.LegalDocumentActivity
import com.renridex.poplib.manager.POPSharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// Real text layout, so a tap on the terms text lands on the link it shows.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnboardingStepsActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun theStepsPageThroughToTheWelcomePageThenHome() {
        // The helper taps through three pages and fails unless the pager ends on index 3.
        val steps = welcomePage()
        steps.findViewById<Button>(R.id.confirmationButton).performClick()
        shadowOf(steps.mainLooper).idle()

        nextScreen(steps, HomeActivity::class.java)
        assertTrue(POPSharedPreferencesManager.didFinishOnboarding)
    }

    @Test
    fun aTermsLinkOpensTheLegalPage() {
        val steps = welcomePage()
        // Tapped where the link is drawn, so the text view's own link handling starts the screen.
        tapLink(steps.findViewById<TextView>(R.id.termOfUseTextView), "Terms of Use")

        // The legal screen is built from the intent it was started with, so it shows what the
        // steps screen asked for.
        val legal = Robolectric.buildActivity(LegalDocumentActivity::class.java, nextScreen(steps, LegalDocumentActivity::class.java)).setup().get()
        assertEquals("Terms of Use", legal.findViewById<TextView>(R.id.titleTextView).text.toString())
        // The web view's shadow records the last URL it loaded.
        assertEquals("https://legal.example/terms/", shadowOf(legal.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun theUpdateNoticeLeadsToTheIntro() {
        val update = Robolectric.buildActivity(OnboardingUpdateAppActivity::class.java).setup().get()
        update.findViewById<Button>(R.id.mainButton).performClick()
        shadowOf(update.mainLooper).idle()
        nextScreen(update, OnboardingStepsActivity::class.java)
    }
}
