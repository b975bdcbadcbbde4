package com.renridex.pop.onboarding.view.activity

import android.app.Application
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import com.renridex.pop.R
import com.renridex.poplib.manager.POPAuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class OnboardingProfileActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = startApp(app)

    @Test
    fun aFirstNameIsKeptAndAnEmptyOneRefused() {
        val profile = Robolectric.buildActivity(OnboardingProfileActivity::class.java).setup().get()
        val name = profile.findViewById<EditText>(R.id.firstNameEditText)
        val next = profile.findViewById<Button>(R.id.nextButton)

        name.onEditorAction(EditorInfo.IME_ACTION_NEXT)
        assertEquals(View.INVISIBLE, next.visibility)
        assertNull(shadowOf(profile).nextStartedActivity)

        name.setText("Alice")
        next.performClick()
        shadowOf(profile.mainLooper).idle()
        nextScreen(profile, OnboardingPhoneActivity::class.java)
        assertEquals("Alice", POPAuthManager.getInstance(app).tempFirstname)
    }
}
