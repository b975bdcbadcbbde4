package com.renridex.pop.onboarding.view.activity

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.legalDocument.view.activity.LegalDocumentActivity
import com.renridex.pop.onboarding.ui.CountrySelectionListener
import com.renridex.pop.onboarding.ui.PhoneCountryBottomSheet
import com.renridex.pop.onboarding.PhoneInputViewModel
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.manager.POPTutorialManager
import java.util.Locale

/**
 * Onboarding screen collecting the phone number and its country.
 *
 * This activity focuses on UI wiring and delegates the business logic to [PhoneInputViewModel]:
 * - Handles [TextWatcher] callbacks from the EditText and forwards them to the ViewModel.
 * - Observes LiveData exposed by the ViewModel and updates the view accordingly (flags, dial code,
 *   confirmation button visibility, error alerts, loading, navigation).
 * - Shows the country picker bottom sheet and opens the legal documents.
 */
class OnboardingPhoneActivity : BaseActivity(), TextWatcher, CountrySelectionListener {

    /** ViewModel driving this screen. */
    private lateinit var viewModel: PhoneInputViewModel

    /**
     * Lifecycle hook invoked when the activity is created.
     *
     * Responsibilities:
     * - Inflate this screen's layout ([R.layout.activity_onboarding_phone]).
     * - Disable the tutorial welcome screen.
     * - Resolve (or create) the [PhoneInputViewModel] via [ViewModelProvider] and notify it.
     * - Bind observers, listeners and static texts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_phone)
        POPTutorialManager.getInstance(applicationContext).disableWelcomeScreen()

        // Lifecycle-aware ViewModel retrieval (survives rotation).
        viewModel = ViewModelProvider(this).get(PhoneInputViewModel::class.java)
        // Runs on every activity creation, including after rotation, since the ViewModel outlives
        // the activity. Values it posts are not lost before observers exist, because LiveData
        // hands its latest value to each observer when it subscribes.
        viewModel.onStart()
        initializeViews()
    }

    /**
     * Binds the ViewModel observers, registers input listeners (country area, confirmation button,
     * phone field) and sets up the static texts.
     */
    private fun initializeViews() {
        observeViewModel()
        findViewById<LinearLayout>(R.id.countryLayout).setOnClickListener {
            // Tapping the country area only calls updateFormattedNumber. The picker itself opens
            // when rejectedNumber emits.
            viewModel.updateFormattedNumber()
        }
        findViewById<Button>(R.id.confirmationButton).setOnClickListener {
            viewModel.submit()
        }
        findViewById<EditText>(R.id.phoneEditText).apply {
            addTextChangedListener(this@OnboardingPhoneActivity)
        }
        setupTitleAndTerms()
    }

    /**
     * Subscribes to the ViewModel's LiveData.
     */
    private fun observeViewModel() {
        // formattedNumber values are used as the country code for the flag, not as a phone number.
        viewModel.getFormattedNumber().observe(this) { phoneNumber ->
            showCountryFlag(phoneNumber)
        }
        viewModel.getDialCode().observe(this) { phoneNumber ->
            showPhoneExtension(phoneNumber)
        }
        // Each rejectedNumber value reopens the country picker with that value preselected.
        viewModel.rejectedNumberLive.observe(this) { rejectedNumber ->
            showCountryPicker(rejectedNumber)
        }
        // Each countryCode value replaces the whole content of the phone field.
        viewModel.getCountryCode().observe(this) { countryCode ->
            fillPhoneNumber(countryCode)
        }
        viewModel.getNextEnabled().observe(this) { enabled ->
            if (enabled) showConfirmationButton() else hideConfirmationButton()
        }
        // The emitted value is ignored, and every emission shows the alert.
        viewModel.networkError.observe(this) {
            showNoInternetError()
        }
        viewModel.invalidNumberTextLive.observe(this) { number ->
            showInvalidPhoneError(number)
        }
        viewModel.getBusy().observe(this) { isBusy ->
            if (isBusy) showLoading(R.color.broken_white) else hideLoading()
        }
        viewModel.pendingOtpLive.observe(this) { otp ->
            openOtpScreen(otp.phoneNumber, otp.expiresIn)
        }
    }

    /**
     * Sets the status bar colour and the static texts (title and clickable legal terms),
     * linking the terms to the legal document screen.
     */
    private fun setupTitleAndTerms() {
        applyStatusBarColor(BaseActivity.StatusBarColor.BROKEN_WHITE)
        findViewById<TextView>(R.id.titleTextView).text =
            getString(R.string.onboarding_phone_title, viewModel.getTempFirstname2())
        findViewById<TextView>(R.id.termOfUseTextView).apply {
            // The two URLs fill the placeholders of term_of_use, and the string's markup is parsed
            // into clickable links.
            text = Html.fromHtml(
                getString(
                    R.string.term_of_use,
                    "https://legal.example/privacy/",
                    "https://legal.example/terms/"
                )
            )
            // Link taps in the terms text go to openLegalDocument with the tapped URL.
            movementMethod = object : LinkClickListener() {
                override fun onLinkClicked(uri: String) {
                    openLegalDocument(uri)
                }
            }
        }
    }

    /**
     * Hide the main action button.
     */
    private fun hideConfirmationButton() {
        findViewById<Button>(R.id.confirmationButton).visibility = View.INVISIBLE
    }

    /**
     * Show the main action button.
     */
    private fun showConfirmationButton() {
        findViewById<Button>(R.id.confirmationButton).visibility = View.VISIBLE
    }

    /**
     * Opens the country selection bottom sheet, preselecting [currentCountryCode].
     */
    private fun showCountryPicker(currentCountryCode: String?) {
        // The sheet receives the code in upper case, and a null code stays null.
        PhoneCountryBottomSheet.newInstance(currentCountryCode?.uppercase(Locale.getDefault()))
            .show(supportFragmentManager, "fragment_phone_country")
    }

    /**
     * Called when the selected country changes.
     */
    override fun onCountrySelected(phoneExtensionCode: Int, countryCode: String) {
        viewModel.setCountryCode(phoneExtensionCode, countryCode)
    }

    /**
     * Shows the flag drawable matching the given country code.
     */
    private fun showCountryFlag(code: String) {
        try {
            // getIdentifier returns 0 when no drawable has that name. Resource names are lower
            // case, so "FR" looks up flag_fr.
            val drawableResourceId = getResources().getIdentifier(
                "flag_${code.lowercase()}",
                "drawable",
                getPackageName()
            )
            findViewById<ImageView>(R.id.flagImageView).setImageResource(drawableResourceId)
        } catch (e: Resources.NotFoundException) {
        }
    }

    /**
     * Show the selected country phone extension.
     */
    private fun showPhoneExtension(code: String) {
        findViewById<TextView>(R.id.phoneExtensionTextView).text = code
    }

    /**
     * Show the no internet error alert.
     */
    private fun showNoInternetError() {
        showAlert(getString(R.string.no_internet_error), getString(R.string.got_it), null, null, null)
    }

    /**
     * Show invalid phone number error.
     */
    private fun showInvalidPhoneError(phoneNumber: String) {
        showSpannedAlert(
            Html.fromHtml(
                getString(
                    R.string.phone_invalid, phoneNumber
                )
            ),
            getString(R.string.got_it),
            null,
            null,
            null
        )
    }

    /**
     * Opens the OTP onboarding screen feeding it the [phone] and the optional OTP [expiresIn].
     */
    private fun openOtpScreen(phone: String, expiresIn: Long?) {
        val intent = Intent(this, OnboardingOtpActivity::class.java).apply {
            putExtra("EXTRA_TOTP_PHONE_NUMBER", phone)
            // The expiry extra is added only when known, so the OTP screen must treat its absence
            // as no value. These keys must match what OnboardingOtpActivity reads.
            expiresIn?.let {
                putExtra("EXTRA_TOTP_EXPIRES_IN", it)
            }
        }
        startActivity(intent)
        // Called right after startActivity so the slide animation applies to this transition.
        overridePendingTransition(R.anim.slide_in_left_fade, R.anim.slide_out_left_fade)
    }

    /**
     * Fill the given phone number into the phone field.
     */
    private fun fillPhoneNumber(currentPhoneNumber: String) {
        // setText fires afterTextChanged, so the filled value is also sent back to the ViewModel
        // through onPhoneChanged.
        findViewById<EditText>(R.id.phoneEditText).setText(currentPhoneNumber)
    }

    /** Unused [TextWatcher] callbacks. */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /** Dispatches the current field content to the ViewModel. */
    override fun afterTextChanged(s: Editable?) {
        findViewById<EditText>(R.id.phoneEditText)
            .apply {
                viewModel.onPhoneChanged(text.toString())
            }
    }

    /** Opens a Url inside the Legal Document Screen. */
    private fun openLegalDocument(url: String) {
        val intent = Intent(this, LegalDocumentActivity::class.java).apply {
            putExtra("EXTRA_LEGAL_DOCUMENT_URL", url)
        }
        startActivity(intent)
        // Slides the legal screen in from the top while this screen stays in place.
        overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }
}
