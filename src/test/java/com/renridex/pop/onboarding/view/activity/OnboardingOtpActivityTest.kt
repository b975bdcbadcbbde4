/*
 * Drives the code screen against the backend server. Each test first sends a number through the
 * phone screen, which makes the server text a code. The code is then typed, or delivered in an SMS
 * Retriever broadcast, and the account must then exist on the server. The third test types a wrong
 * code and expects the error dialog. It then checks that the retry button only shows after the
 * countdown, and that a confirmed resend sends a second SMS.
 */
package com.renridex.pop.onboarding.view.activity

import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.Button
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.renridex.pop.AppTestRunner
import com.renridex.pop.R
import com.renridex.pop.view.HiddenEditText
import com.renridex.poplib.manager.POPAuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowAlertDialog
import standin.server.BackendServer
import java.time.Duration

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OnboardingOtpActivityTest {
    private val server = BackendServer.forApp()
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Numbers are typed without a country prefix; the server knows them with +91 in front, as the
     * lookups below show.
     */
    private fun codeScreen(number: String) = Robolectric.buildActivity(OnboardingOtpActivity::class.java, sendPhoneNumber(number)).setup().get()

    private fun submit(otp: OnboardingOtpActivity, code: String) {
        // The digits go into the hidden field that the code view wraps.
        otp.findViewById<HiddenEditText>(R.id.codeEditText).fakeEditText.setText(code)
        otp.findViewById<Button>(R.id.confirmationButton).performClick()
    }

    @Test
    fun theTypedCodeCreatesTheAccountAndSignsIn() {
        val otp = codeScreen("7700900101")
        submit(otp, server.lastCode("+917700900101"))
        await { shadowOf(otp).peekNextStartedActivity() != null }

        // The permissions screen is told that this was a new account.
        assertTrue(nextScreen(otp, OnBoardingPermissionsActivity::class.java).getBooleanExtra("EXTRA_IS_NEW_USER", false))
        assertTrue(POPAuthManager.getInstance(app).isConnected())
        assertNotNull(server.accountUid("+917700900101"))
    }

    @Test
    fun theCodeReadFromTheSmsCreatesTheAccountAndSignsIn() {
        val otp = codeScreen("7700900104")
        // Play services' part: the SMS Retriever's broadcast of the SMS, sent with its permission
        // (SEND_PERMISSION, which the served auth-api-phone 17.0.0 lacks).
        shadowOf(app).grantPermissions("com.google.android.gms.auth.api.phone.permission.SEND")
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, server.smsInbox("+917700900104").last()))
        await { shadowOf(otp).peekNextStartedActivity() != null }

        nextScreen(otp, OnBoardingPermissionsActivity::class.java)
        assertNotNull(server.accountUid("+917700900104"))
    }

    @Test
    fun aWrongCodeShowsItsErrorAndAResendWaitsForTheCountdown() {
        val otp = codeScreen("7700900102")
        val code = server.lastCode("+917700900102")
        // Adds one modulo a million and pads to six digits, so the result always differs from the
        // real code: "000123" gives "000124", and "999999" wraps to "000000".
        submit(otp, (code.toInt() + 1).mod(1_000_000).toString().padStart(6, '0'))
        await { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("not valid") }

        val retry = otp.findViewById<Button>(R.id.retryButton)
        assertEquals(View.INVISIBLE, retry.visibility)
        // Advances the main looper's clock by the full countdown, without waiting in real time.
        shadowOf(otp.mainLooper).idleFor(Duration.ofSeconds(BackendServer.OTP_SECONDS.toLong()))
        assertEquals(View.VISIBLE, retry.visibility)
        retry.performClick()
        shadowOf(otp.mainLooper).idle()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // One SMS comes from the first send and one from the resend.
        await { server.smsInbox("+917700900102").size == 2 }
    }
}
