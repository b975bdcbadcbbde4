/*
 * Tests the phone, terms and first-name screens. A country is picked from the country dialog's
 * list, and its prefix is joined with the typed number. The joined number must reach the code
 * screen and get a code from the server, while a two-digit number is refused with an alert. The
 * Privacy Policy link in the terms text opens the legal screen. The profile screen keeps a typed
 * first name and stays put on an empty one.
 */
package com.renridex.pop.onboarding.view.activity

import android.app.Application
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.AppTestRunner
import com.renridex.pop.R
import com.renridex.pop.legalDocument.view.activity.LegalDocumentActivity
import com.renridex.pop.onboarding.ui.CountryItem
import com.renridex.poplib.manager.POPAuthManager
import eu.davidea.flexibleadapter.FlexibleAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import standin.server.BackendServer

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// Real text layout, so a tap on the terms text lands on the link it shows.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnboardingPhoneActivityTest {
    private val server = BackendServer.forApp()
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so only tests that use it build the phone screen; the first-name test never does.
     */
    private val phone by lazy { Robolectric.buildActivity(OnboardingPhoneActivity::class.java).setup().get() }

    private fun send(number: String) {
        phone.findViewById<EditText>(R.id.phoneEditText).setText(number)
        phone.findViewById<Button>(R.id.confirmationButton).performClick()
        // Waits until the confirmation button shows again, which this helper takes as the end of
        // the request, whether it succeeded or failed.
        await { phone.findViewById<Button>(R.id.confirmationButton).isShown }
    }

    @Test
    fun aCountryIsPickedAndItsPhoneNumberGetsACode() {
        phone.findViewById<LinearLayout>(R.id.countryLayout).performClick()
        shadowOf(phone.mainLooper).idle()
        // The country list lives in a dialog fragment, found by its tag.
        val recycler = phone.supportFragmentManager.findFragmentByTag("fragment_phone_country")!!.requireView().findViewById<RecyclerView>(R.id.recycler)
        @Suppress("UNCHECKED_CAST")
        val france = (recycler.adapter as FlexibleAdapter<CountryItem>).currentItems.indexOfFirst { it.country.getCode() == "FR" }
        // Scrolled into view so that a view holder is bound; an off-screen position has none, and
        // the !! below would fail.
        recycler.scrollToPosition(france)
        shadowOf(phone.mainLooper).idle()
        recycler.findViewHolderForAdapterPosition(france)!!.itemView.performClick()
        shadowOf(phone.mainLooper).idle()
        assertEquals("+33", phone.findViewById<TextView>(R.id.phoneExtensionTextView).text.toString())

        send("612345600")
        val otp = nextScreen(phone, OnboardingOtpActivity::class.java)
        // The "+33" prefix and "612345600" join into "+33612345600".
        assertEquals("+33612345600", otp.getStringExtra("EXTRA_TOTP_PHONE_NUMBER"))
        assertNotNull(server.lastCode("+33612345600"))
    }

    @Test
    fun aMalformedNumberIsRefused() {
        send("12")
        // No screen was started for the refused number.
        assertNull(shadowOf(phone).nextStartedActivity)
        val alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(alert.message.toString().contains("not a valid phone number"))
    }

    @Test
    fun itsTermsLinkOpensThePrivacyPolicy() {
        tapLink(phone.findViewById(R.id.termOfUseTextView), "Privacy Policy")
        assertEquals("https://legal.example/privacy/", nextScreen(phone, LegalDocumentActivity::class.java).getStringExtra("EXTRA_LEGAL_DOCUMENT_URL"))
    }

    @Test
    fun aFirstNameIsKeptAndAnEmptyOneRefused() {
        val profile = Robolectric.buildActivity(OnboardingProfileActivity::class.java).setup().get()
        val name = profile.findViewById<EditText>(R.id.firstNameEditText)
        val next = profile.findViewById<Button>(R.id.nextButton)

        // Pressing Next on the keyboard with an empty name neither shows the button nor moves on.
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
