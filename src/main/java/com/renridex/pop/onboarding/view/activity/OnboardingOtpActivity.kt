/*
 * Runs the phone-verification code screen. It reads the phone number and expiry from the launching
 * intent, hands them to PhoneVerificationViewModel, and then turns the view model's LiveData
 * states into button visibility, countdown text, loading views and alerts. A code arrives either
 * by typing into the HiddenEditText, whose watcher passes every change to the view model, or from
 * an SMS Retriever broadcast whose digits are written into that same field before submitCode is
 * called. The broadcast receiver is registered on the application context in setupScreen and is
 * unregistered when the screen closes, moves on to the permissions screen, or is destroyed.
 */
package com.renridex.pop.onboarding.view.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.utils.KeyboardUtils
import com.renridex.pop.view.HiddenEditText
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.onboarding.PhoneVerificationViewModel
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class OnboardingOtpActivity : BaseActivity() {

    private val tag = "OnboardingOtpActivity"
    /**
     * Non-null only while a receiver is registered, so unregisterSmsReceiver can use it as the
     * registration marker.
     */
    private var receiver: SmsRetrievedReceiver? = null
    private lateinit var viewModel: PhoneVerificationViewModel

    inner class SmsRetrievedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return;

            if (intent.action == SmsRetriever.SMS_RETRIEVED_ACTION) {

                val extras = intent.extras
                if (extras != null) {
                    // The safe cast yields null when the status extra is missing or of another
                    // type, and that skips the message.
                    val smsRetrieverStatus = extras[SmsRetriever.EXTRA_STATUS] as? Status
                    if (smsRetrieverStatus != null && smsRetrieverStatus.statusCode == CommonStatusCodes.SUCCESS) {
                        val code = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE)?.let {
                            // Matches groups of three digits joined by one or more dashes. For
                            // example, "code 123-456" gives "123-456" and then "123456". A message
                            // with no match leaves code null and nothing is submitted.
                            val regex = Regex("(\\d{3})+[-]+(\\d{3})")
                            regex.find(it)?.value?.replace("-", "")
                        }

                        if (code != null) {
                            val hiddenEditText = findViewById<HiddenEditText>(R.id.codeEditText)
                            // Setting the text fires the watcher from setupListeners, so the view
                            // model receives the code through onCodeChanged before submitCode
                            // below runs.
                            hiddenEditText.fakeEditText.setText(code)

                            viewModel.submitCode()
                        }
                    }
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_otp)

        viewModel = ViewModelProvider(this).get(PhoneVerificationViewModel::class.java)

        val phoneNumber = intent?.getStringExtra("EXTRA_TOTP_PHONE_NUMBER")
        // Because of the safe call on intent this is a nullable Long, and it falls back to 0 when
        // the extra is absent.
        val expiresIn = intent?.getLongExtra("EXTRA_TOTP_EXPIRES_IN", 0)

        viewModel.onOtpRequested(phoneNumber, expiresIn)

        super.showAlert(
            "${getString(R.string.totp_ask_code)} $phoneNumber",
            getString(R.string.ok),
            null,
            null,
            null,
            true
        )

        // Runs after the view model has been given the phone number and expiry, so the observers
        // attached here see states that follow that call.
        setupScreen()
    }

    /**
     * Leaving out the super call makes the system back action do nothing, so the user can only
     * leave through the view model's outcomes.
     */
    override fun onBackPressed() {

    }

    override fun onDestroy() {
        unregisterSmsReceiver()
        super.onDestroy()
    }

    /**
     * Unregisters before finishing, so the receiver stops before onDestroy runs. The null check
     * there makes the second unregister call a no-op.
     */
    private fun closeScreen() {
        unregisterSmsReceiver()
        finish()
    }

    private fun hideConfirmButton() {
        findViewById<Button>(R.id.confirmationButton).apply {
            visibility = View.INVISIBLE
        }
    }

    /**
     * The new-user flag from the view model is passed on to the permissions screen, and this
     * screen finishes after the slide transition.
     */
    private fun openPermissions(newUser: Boolean) {
        unregisterSmsReceiver()
        val intent = Intent(this, OnBoardingPermissionsActivity::class.java).apply {
            putExtra("EXTRA_IS_NEW_USER", newUser)
        }

        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left_fade, R.anim.slide_out_left_fade)
        finishAfterTransition()
    }

    /**
     * Observers are attached before the listeners and the SMS receiver, so any state those trigger
     * already has a handler.
     */
    private fun setupScreen() {
        applyStatusBar()
        observeViewModel()
        setupListeners()
        registerSmsReceiver()
    }

    private fun setupListeners() {
        findViewById<Button>(R.id.retryButton).setOnClickListener {
            viewModel.refreshPhoneNumber()
        }

        findViewById<Button>(R.id.confirmationButton).setOnClickListener {
            viewModel.submitCode()
        }

        findViewById<HiddenEditText>(R.id.codeEditText).fakeEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Redraws the code display on every change, including programmatic ones such as
                // the SMS fill or clearing the field, and then forwards the full text.
                findViewById<HiddenEditText>(R.id.codeEditText).updateCodeDisplay()
                viewModel.onCodeChanged(sequence.toString())
            }

            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
        })
    }

    private fun observeViewModel() {
        // Each observer maps one view model state to a single UI reaction. The view model decides
        // when each state is emitted.
        viewModel.isRetry.observe(this) { closeScreen() }
        viewModel.isCountdownSeconds.observe(this) { showTimeRemaining(it) }
        viewModel.isOtpSent.observe(this) { showRetryButton() }
        viewModel.isLoading.observe(this) { if (it) showConfirmButton() else hideConfirmButton() }
        viewModel.isSubmitting.observe(this) { super.setLoading(R.color.main_purple, it) }
        viewModel.isInputError.observe(this) { setLoadingState(it) }
        viewModel.isGenericError.observe(this) { showNoInternetError() }
        viewModel.phoneInvalidLive.observe(this) { showInvalidPhone(it) }
        viewModel.phoneTakenLive.observe(this) { showInvalidCode() }
        viewModel.newUserLive.observe(this) { openPermissions(it) }
        viewModel.phoneNumberDisplayLive.observe(this) { confirmPhone(it) }
        viewModel.codeCompleteLive.observe(this) { findViewById<HiddenEditText>(R.id.codeEditText).clearFocus() }
    }

    private fun applyStatusBar() {
        applyStatusBarColor(BaseActivity.StatusBarColor.BROKEN_WHITE)
    }

    private fun showConfirmButton() {
        findViewById<Button>(R.id.confirmationButton).apply {
            visibility = View.VISIBLE
        }
    }

    private fun showNoInternetError() {
        showAlert(getString(R.string.no_internet_error), getString(R.string.got_it), null, null, null)
    }

    private fun showInvalidCode() {
        showSpannedAlert( msg = Html.fromHtml(getString(R.string.totp_invalid)), positiveButton = getString(R.string.ok),
            completionPositive = null, negativeButton = null, completionNegative = null)
    }

    private fun showInvalidPhone(phoneNumber: String) {
        showSpannedAlert(
            msg = Html.fromHtml(
                getString(
                    R.string.phone_invalid,
                    phoneNumber
                )
            ), positiveButton = getString(R.string.got_it), completionPositive = {
                closeScreen()
            }, negativeButton = null, completionNegative = null)
    }

    /**
     * Swaps the whole form for the loading layout and hides the keyboard. The false branch brings
     * the form back but leaves the keyboard closed.
     */
    private fun setLoadingState(isLoading: Boolean) {
        if (isLoading) {
            findViewById<RelativeLayout>(R.id.loadingSyncLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.formLayout).visibility = View.GONE
            KeyboardUtils.hideKeyboard(findViewById<HiddenEditText>(R.id.codeEditText))
        } else {
            findViewById<RelativeLayout>(R.id.loadingSyncLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.formLayout).visibility = View.VISIBLE
        }
    }

    /**
     * Yes clears the entered code, which reaches the view model through the watcher, and then asks
     * for a new code. No hands control back to the view model through emitRetryAgain.
     */
    private fun confirmPhone(phoneNumber: String) {
        showSpannedAlert(
            msg = Html.fromHtml(
                getString(
                    R.string.totp_ask_new_code_confirm_phone,
                    phoneNumber
                )
            ),
            positiveButton = getString(R.string.yes),
            completionPositive = {
                findViewById<HiddenEditText>(R.id.codeEditText).fakeEditText.setText("")
                viewModel.resendOtp()
            },
            negativeButton = getString(R.string.no),
            completionNegative = {
                viewModel.emitRetryAgain()
            })
    }

    private fun registerSmsReceiver() {
        // Reuses an existing receiver instance. A fresh one is created only after
        // unregisterSmsReceiver has cleared the field.
        if (receiver == null) {
            receiver = SmsRetrievedReceiver()
        }

        // Start sms verification
        val filter = IntentFilter()
        filter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
        // The SMS Retriever's SEND_PERMISSION (named by value: the served auth-api-phone 17.0.0
        // lacks the constant) limits which apps may deliver this broadcast to senders holding the SMS
        // Retriever permission. The sender is Play services, another app, so from Android 13 the
        // receiver is registered as exported (Android 14 requires the flag).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The receiver is registered on applicationContext, so unregisterSmsReceiver must use
            // the same context to remove it.
            applicationContext.registerReceiver(receiver, filter, "com.google.android.gms.auth.api.phone.permission.SEND", null, Context.RECEIVER_EXPORTED)
        } else {
            applicationContext.registerReceiver(receiver, filter, "com.google.android.gms.auth.api.phone.permission.SEND", null)
        }
        // Starts listening for the verification SMS. A failure is only logged, and manual entry
        // still works.
        SmsRetriever.getClient(this).startSmsRetriever()
            .addOnFailureListener { e -> Log.d(tag, "Failed to start sms retriever: ${e.message}") }
    }

    /**
     * Shows the countdown and hides the retry button. showRetryButton flips the same two views the
     * other way, so only one of them is visible at a time.
     */
    private fun showTimeRemaining(timeRemaining: Int) {
        findViewById<TextView>(R.id.timeRemainingTextView).apply {
            text = getString(R.string.totp_ask_new_code_txt, timeRemaining.toString())
            visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.retryButton).apply {
            visibility = View.INVISIBLE
        }
    }

    private fun showRetryButton() {
        findViewById<TextView>(R.id.timeRemainingTextView).apply {
            visibility = View.INVISIBLE
        }

        findViewById<Button>(R.id.retryButton).apply {
            visibility = View.VISIBLE
        }
    }

    private fun unregisterSmsReceiver() {
        // The null check makes repeated calls from closeScreen, openPermissions and onDestroy
        // harmless, since the receiver is unregistered only once.
        if (receiver != null) {
            applicationContext.unregisterReceiver(receiver)
            receiver = null
        }
    }
}
