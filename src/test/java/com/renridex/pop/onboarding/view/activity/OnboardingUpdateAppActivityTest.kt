package com.renridex.pop.onboarding.view.activity

import android.app.Application
import android.widget.Button
import com.renridex.pop.R
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OnboardingUpdateAppActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = startApp(app)

    @Test
    fun theUpdateNoticeLeadsToTheIntro() {
        val update = Robolectric.buildActivity(OnboardingUpdateAppActivity::class.java).setup().get()
        update.findViewById<Button>(R.id.mainButton).performClick()
        shadowOf(update.mainLooper).idle()
        nextScreen(update, OnboardingStepsActivity::class.java)
    }
}
