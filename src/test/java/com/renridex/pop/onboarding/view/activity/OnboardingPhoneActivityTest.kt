package com.renridex.pop.onboarding.view.activity

import android.app.Application
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.legalDocument.view.activity.LegalDocumentActivity
import com.renridex.pop.onboarding.ui.CountryItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import standin.server.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
// Real text layout, so a tap on the terms text lands on the link it shows.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnboardingPhoneActivityTest {
    private val server = BackendServer.forApp()
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var phone: OnboardingPhoneActivity

    @Before
    fun setUp() {
        startApp(app)
        phone = Robolectric.buildActivity(OnboardingPhoneActivity::class.java).setup().get()
    }

    private fun send(number: String) {
        phone.findViewById<EditText>(R.id.phoneEditText).setText(number)
        phone.findViewById<Button>(R.id.confirmationButton).performClick()
        await { phone.findViewById<Button>(R.id.confirmationButton).isShown }
    }

    @Test
    fun aCountryIsPickedAndItsPhoneNumberGetsACode() {
        phone.findViewById<LinearLayout>(R.id.countryLayout).performClick()
        shadowOf(phone.mainLooper).idle()
        val recycler = phone.supportFragmentManager.findFragmentByTag("fragment_phone_country")!!.requireView().findViewById<RecyclerView>(R.id.recycler)
        @Suppress("UNCHECKED_CAST")
        val france = (recycler.adapter as FlexibleAdapter<CountryItem>).currentItems.indexOfFirst { it.country.getCode() == "FR" }
        recycler.scrollToPosition(france)
        shadowOf(phone.mainLooper).idle()
        recycler.findViewHolderForAdapterPosition(france)!!.itemView.performClick()
        shadowOf(phone.mainLooper).idle()
        assertEquals("+33", phone.findViewById<TextView>(R.id.phoneExtensionTextView).text.toString())

        send("612345600")
        val otp = nextScreen(phone, OnboardingOtpActivity::class.java)
        assertEquals("+33612345600", otp.getStringExtra("EXTRA_TOTP_PHONE_NUMBER"))
        assertNotNull(server.lastCode("+33612345600"))
    }

    @Test
    fun aMalformedNumberIsRefused() {
        send("12")
        assertNull(shadowOf(phone).nextStartedActivity)
        val alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(alert.message.toString().contains("not a valid phone number"))
    }

    @Test
    fun itsTermsLinkOpensThePrivacyPolicy() {
        tapLink(phone.findViewById(R.id.termOfUseTextView), "Privacy Policy")
        assertEquals("https://legal.example/privacy/", nextScreen(phone, LegalDocumentActivity::class.java).getStringExtra("EXTRA_LEGAL_DOCUMENT_URL"))
    }
}
