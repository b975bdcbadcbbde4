package com.renridex.pop.onboarding.view.activity

import android.app.Application
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.renridex.pop.R
import com.renridex.pop.home.view.activity.HomeActivity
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
class OnboardingCelebrationActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = startApp(app)

    @Test
    fun theCelebrationLeadsToCreatingARoomOrHome() {
        val permissions = Robolectric.buildActivity(OnBoardingPermissionsActivity::class.java,
            Intent(app, OnBoardingPermissionsActivity::class.java).putExtra("EXTRA_IS_NEW_USER", true)).setup().get()
        val celebration = Robolectric.buildActivity(OnboardingCelebrationActivity::class.java, nextScreen(permissions, OnboardingCelebrationActivity::class.java)).setup().get()

        celebration.findViewById<Button>(R.id.mainButton).performClick()
        shadowOf(celebration.mainLooper).idle()
        nextScreen(celebration, OnboardingRoomActivity::class.java)

        celebration.findViewById<TextView>(R.id.skipTextView).performClick()
        shadowOf(celebration.mainLooper).idle()
        nextScreen(celebration, HomeActivity::class.java)
    }
}
