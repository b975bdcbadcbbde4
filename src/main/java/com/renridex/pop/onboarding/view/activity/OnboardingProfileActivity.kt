package com.renridex.pop.onboarding.view.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.onboarding.FirstNameViewModel
import com.renridex.pop.view.activity.BaseActivity

/**
 * Onboarding screen collecting the user's first name.
 *
 * Responsibilities:
 * - Observe LiveData exposed by [FirstNameViewModel] and navigate once the name is saved.
 * - Wire UI components (continue button, EditText listeners) to the ViewModel.
 * - Surface the optional "join chat" informational alert when relevant.
 */
class OnboardingProfileActivity : BaseActivity(), TextWatcher {

    /** Activity scoped [FirstNameViewModel]. Initialized in [onCreate]. */
    private lateinit var viewModel: FirstNameViewModel

    /**
     * Lifecycle hook – inflates layout, acquires ViewModel and triggers view setup.
     * Early UI setup happens here so that we can configure observers right away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_profile)

        viewModel = ViewModelProvider(this).get(FirstNameViewModel::class.java)
        // Runs on every activity creation, including after rotation, although the ViewModel itself
        // is kept.
        viewModel.trackProfileScreen()
        initializeViews()
    }

    /**
     * Configures the status bar colour, observes the ViewModel, focuses the first name field,
     * attaches the UI listeners and displays the join-chat alert if the ViewModel signals so.
     */
    private fun initializeViews() {
        applyStatusBarColor(BaseActivity.StatusBarColor.BROKEN_WHITE)
        observeViewModel()

        // Focus the first name field
        findViewById<EditText>(R.id.firstNameEditText).requestFocus()

        setupListeners()

        showJoinChatAlert()
    }

    private fun showJoinChatAlert() {
        // The alert is shown only when the ViewModel reports an invite, and its confirm action
        // does nothing.
        if (viewModel.hasBranchInvite()) {
            showAlert(this.getString(R.string.onboarding_profile_alert_join_chat), this.getString(R.string.ok), {

            }, null, null)
        }
    }

    /**
     * Subscribe to ViewModel streams. When the first name is saved we navigate to phone onboarding.
     */
    private fun observeViewModel() {
        // Observe when the first name is saved
        viewModel.isFirstNameSaved.observe(this) {
            // The observed value is ignored, and each emission starts the phone screen.
            navigateToPhone()
        }
    }

    /**
     * Wire user gestures: EditText callbacks, keyboard action and continue button.
     * Both the keyboard action and the button hand the name to the ViewModel.
     */
    private fun setupListeners() {
        findViewById<EditText>(R.id.firstNameEditText).apply {
            // Any editor action, including Enter, saves the name unless the field is empty, as
            // the hidden button refuses it. Returning true consumes it, so the keyboard's default
            // handling does not run.
            setOnEditorActionListener { _, _, _ ->
                // Persist name
                if (text.isNotEmpty()) viewModel.saveFirstName(text.toString())
                true
            }

            // Add a listener for text changes
            addTextChangedListener(this@OnboardingProfileActivity)
        }

        // Listen to button click
        findViewById<Button>(R.id.nextButton).apply {
            setOnClickListener {
                // Disabled before saving so repeated taps cannot save the name twice. Nothing in
                // this class enables it again.
                isEnabled = false // Disable the button
                // Persist name
                viewModel.saveFirstName(
                    this@OnboardingProfileActivity.findViewById<EditText>(R.id.firstNameEditText).text.toString()
                )
            }
        }
    }

    /** Launches phone onboarding and removes the current Activity from the back-stack. */
    private fun navigateToPhone() {
        startActivity(Intent(this, OnboardingPhoneActivity::class.java))
        // Must follow startActivity to apply the slide animation to this transition.
        overridePendingTransition(R.anim.slide_in_left_fade, R.anim.slide_out_left_fade)
        // Finishing removes this screen from the back stack, so Back from the phone screen does
        // not return here.
        finishAfterTransition()
    }

    /**
     * No-op (required [TextWatcher] callback).
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * No-op (required [TextWatcher] callback).
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /** Toggles the continue button based on whether the name EditText is empty or not. */
    override fun afterTextChanged(s: Editable?) {
        // Whitespace-only input counts as non-empty and shows the button. INVISIBLE keeps the
        // button's layout space.
        if (findViewById<EditText>(R.id.firstNameEditText).text.toString().isNotEmpty()) {
            findViewById<Button>(R.id.nextButton).apply {
                visibility = View.VISIBLE
            }
        } else {
            findViewById<Button>(R.id.nextButton).apply {
                visibility = View.INVISIBLE
            }
        }
    }
}
