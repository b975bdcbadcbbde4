/*
 * Runs a six-digit PIN lock screen with optional biometric unlock, and leaves every decision to
 * PinSetupViewModel. onCreate reads two boolean extras and configures the view model. It then adds
 * a text watcher that submits the PIN once six characters are typed, and it observes the view
 * model's events. Each event maps to one screen step: PIN entry or confirmation, a dialog, a
 * biometric prompt, a shake for a wrong attempt, or finishing. Finishing stores the unlock date
 * and the pending-lock flag in shared preferences and sets result 877 or 878.
 */
package com.renridex.pop.appLock.view.activity

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.applock.PinSetupViewModel
import com.renridex.pop.utils.KeyboardUtils
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.view.HiddenEditText
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class AppLockActivity : BaseActivity() {

    private lateinit var viewModel: PinSetupViewModel
    /**
     * Read from the APPLOCK_FEATURE_RESET extra. When true, an unsuccessful finish leaves
     * hasPendingLock unchanged.
     */
    private var featureReset: Boolean = false
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo
    /**
     * Holds only the most recently shown dialog, so onPause can dismiss that one and no earlier
     * one.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Passes when the manager reports success for BIOMETRIC_WEAK. Every other status, such as no
     * hardware or nothing enrolled, returns false.
     */
    private fun isBiometricAvailable(): Boolean {
        val biometricManager = BiometricManager.from(this)
        return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) ==
                BiometricManager.BIOMETRIC_SUCCESS
    }

    /**
     * Focus is cleared first so the hidden field does not ask for the keyboard again. Both hide
     * helpers are then called on the same fakeEditText.
     */
    private fun hideKeyboard() {
        findViewById<HiddenEditText>(R.id.appLockHiddenEditText).fakeEditText.clearFocus()
        KeyboardUtils.hideKeyboard(this)
        KeyboardUtils.hideSoftInput(findViewById<HiddenEditText>(R.id.appLockHiddenEditText).fakeEditText)
    }

    // Result codes: 877 when unlocked successfully, 878 otherwise
    private fun finishWithResult(withSuccess: Boolean) {
        hideKeyboard()
        // On success the current time becomes appLockDate and the pending lock is cleared.
        if (withSuccess) {
            POPSharedPreferencesManager.appLockDate = Date()
            POPSharedPreferencesManager.hasPendingLock = false
            setResult(877)
        } else {
            // A failed or cancelled run marks a lock as still pending, unless this is a feature
            // reset.
            if (!featureReset) {
                POPSharedPreferencesManager.hasPendingLock = true
            }
            setResult(878)
        }
        finish()
    }

    private fun initialize() {
        applyStatusBarColor(BaseActivity.StatusBarColor.BROKEN_WHITE)
        addPinTextWatcher()
        observeViewModel()
    }

    /**
     * The watcher also fires when the entry screens clear the field with setText(""), so the code
     * display refreshes to empty before each new round.
     */
    private fun addPinTextWatcher() {
        findViewById<HiddenEditText>(R.id.appLockHiddenEditText).fakeEditText.addTextChangedListener(
            object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    findViewById<HiddenEditText>(R.id.appLockHiddenEditText).updateCodeDisplay()
                    // The PIN is submitted once all six digits are entered
                    s?.let {
                        if (it.length == 6) {
                            // Submission happens on the edit that brings the length to exactly
                            // six.
                            viewModel.submitPin(it.toString())
                        }
                    }
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable?) {}
            }
        )
    }

    /**
     * Observers are tied to this activity's lifecycle. The handler decides the step: finishEvent
     * opens PIN entry, confirmSuccessEvent opens the PIN error dialog, and biometricEvent finishes
     * unsuccessfully.
     */
    private fun observeViewModel() {
        viewModel.pinRequestEvent.observe(this) {
            showEnableBiometricDialog()
        }
        viewModel.finishEvent.observe(this) {
            showPinCodeEntry()
        }
        viewModel.pinConfirmEvent.observe(this) {
            showPinCodeConfirmEntry()
        }
        viewModel.confirmSuccessEvent.observe(this) {
            showPinCodeErrorDialog()
        }
        viewModel.pinSavedEvent.observe(this) {
            handleBiometricCheck()
        }
        viewModel.fingerprintPromptEvent.observe(this) {
            showBiometricPrompt()
        }
        // The boolean in resultEvent goes straight to finishWithResult, so true yields 877 and
        // false yields 878.
        viewModel.resultEvent.observe(this) {
            finishWithResult(it)
        }
        viewModel.biometricEvent.observe(this) {
            finishWithResult(false)
        }
        viewModel.lockedOutEvent.observe(this) {
            showUnlockErrorDialog()
        }
        viewModel.attemptsEvent.observe(this) {
            showWrongPasscodeError(it)
        }
    }

    /**
     * Moves the view 15 px along x. CycleInterpolator(7f) repeats the sine cycle seven times in
     * 800 ms, which is about 114 ms per full swing.
     */
    private fun createShakeAnimation(): TranslateAnimation {
        return TranslateAnimation(0f, 15f, 0f, 0f).apply {
            duration = 800
            interpolator = CycleInterpolator(7f)
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. OK calls viewModel.finish,
     * and the later button calls chooseLater.
     */
    private fun showEnableBiometricDialog() {
        findViewById<RelativeLayout>(R.id.appLockMainLayout).setBackground(null)
        val dialog = AlertDialog.Builder(this).apply {
            setCancelable(false)
            setTitle(getString(R.string.applock_alert_title))
            setIcon(2131233321)
            setMessage(getString(R.string.applock_alert_content))
            setPositiveButton(R.string.ok) { d, _ ->
                d.cancel()
                viewModel.finish()
            }
            setNegativeButton(R.string.feature_later) { d, _ ->
                d.cancel()
                viewModel.chooseLater()
            }
        }
        alertDialog = dialog.show()
    }

    /**
     * The code panel is hidden and the splash drawable is shown behind the prompt. Callbacks run
     * on the main executor.
     */
    private fun showBiometricPrompt() {
        hideKeyboard()
        findViewById<RelativeLayout>(R.id.appLockCodeRelativeLayout).visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.appLockMainLayout).background = ContextCompat.getDrawable(this, R.drawable.splash_centered)
        val executor = ContextCompat.getMainExecutor(this)
        biometricPrompt = BiometricPrompt(this, executor, object : BiometricPrompt.AuthenticationCallback() {
            // Any error ends in declineFingerprint, including the negative cancel button. A single
            // failed match only calls super, so the prompt stays open for another try.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                viewModel.declineFingerprint()
            }
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
            }
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                viewModel.enableFingerprint()
            }
        })
        promptInfo = BiometricPrompt.PromptInfo.Builder().apply {
            setTitle(getString(R.string.applock_fingerprint_title))
            setSubtitle(getString(R.string.applock_fingerprint_subtitle))
            setNegativeButtonText(getString(R.string.cancel))
            // With confirmation not required, passive biometrics succeed without an extra tap.
            setConfirmationRequired(false)
        }.build()
        biometricPrompt.authenticate(promptInfo)
    }

    /**
     * A count of zero shows nothing. Otherwise the text assumes three tries: a count of 1 reads "2
     * tries left" and a count of 2 reads "1 tries left".
     */
    private fun showWrongPasscodeError(errorCount: Int) {
        if (errorCount == 0)
            return
        showCustomToast("Wrong Passcode ! " + (3 - errorCount) + " tries left",
            dpToPx(this, 160f), 1)
        findViewById<RelativeLayout>(R.id.appLockCodeRelativeLayout).startAnimation(createShakeAnimation())
    }

    /**
     * Runs after pinSavedEvent. If biometrics are usable, it logs the choice and shows the prompt.
     * If not, it records that no fingerprint is used and finishes with 877.
     */
    private fun handleBiometricCheck() {
        hideKeyboard()
        if (isBiometricAvailable()) {
            POPAnalyticsManager.getInstance(this).sendOnBoardingUseBiometricAccess(true)
            showBiometricPrompt()
        } else {
            viewModel.setUsingFingerprint(false)
            finishWithResult(true)
        }
    }

    private fun focusPinInput() {
        findViewById<HiddenEditText>(R.id.appLockHiddenEditText).fakeEditText.requestFocus()
        KeyboardUtils.showKeyboard(this)
        KeyboardUtils.showSoftInput(findViewById<HiddenEditText>(R.id.appLockHiddenEditText).fakeEditText)
    }

    /**
     * Resets the field and shows the panel, then waits 500 ms before focusing the field and
     * opening the keyboard.
     */
    private fun showPinCodeEntry() {
        findViewById<RelativeLayout>(R.id.appLockCodeRelativeLayout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.appLockTitleTextView).text = getString(R.string.applock_code_title)
        findViewById<HiddenEditText>(R.id.appLockHiddenEditText).fakeEditText.setText("")
        val timer = Timer()
        // TimerTask runs on the timer's own thread, so focusing is posted back with runOnUiThread.
        // The timer cancels itself after its single run.
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                runOnUiThread { focusPinInput() }
            }
        }, 500)
    }

    /**
     * Hides the code panel behind a dialog that cannot be cancelled. Retry calls viewModel.reset.
     */
    private fun showPinCodeErrorDialog() {
        findViewById<RelativeLayout>(R.id.appLockCodeRelativeLayout).visibility = View.INVISIBLE
        val dialog = AlertDialog.Builder(this).apply {
            setCancelable(false)
            setMessage(getString(R.string.applock_alert_pincode_error_content))
            setPositiveButton(R.string.retry_sending) { d, _ ->
                d.cancel()
                viewModel.reset()
            }
        }
        alertDialog = dialog.show()
    }

    /**
     * Same flow as showPinCodeEntry, but with the confirm title.
     */
    private fun showPinCodeConfirmEntry() {
        findViewById<RelativeLayout>(R.id.appLockCodeRelativeLayout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.appLockTitleTextView).text = getString(R.string.applock_code_title_confirm)
        findViewById<HiddenEditText>(R.id.appLockHiddenEditText).fakeEditText.setText("")
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                runOnUiThread { focusPinInput() }
            }
        }, 500)
    }

    /**
     * Locked-out dialog. Its only button finishes with 878, which also sets hasPendingLock unless
     * featureReset is true.
     */
    private fun showUnlockErrorDialog() {
        hideKeyboard()
        findViewById<RelativeLayout>(R.id.appLockCodeRelativeLayout).visibility = View.INVISIBLE
        val dialog = AlertDialog.Builder(this).apply {
            setCancelable(false)
            setMessage(getString(R.string.applock_alert_unlock_error))
            setPositiveButton(R.string.ok) { _, _ ->
                finishWithResult(false)
            }
        }
        alertDialog = dialog.show()
    }

    /**
     * Back presses go to the view model instead of closing the activity directly.
     */
    override fun onBackPressed() { viewModel.handleBack() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finger_print)
        // Both extras fall back to false when they are absent or the intent is null.
        val isReset = intent?.getBooleanExtra("APPLOCK_EXTRA_RESET", false) ?: false
        featureReset = intent?.getBooleanExtra("APPLOCK_FEATURE_RESET", false) ?: false
        // ViewModelProvider keeps one instance per activity scope, yet configure runs on every
        // onCreate, including after a configuration change.
        viewModel = ViewModelProvider(this)[PinSetupViewModel::class.java].apply {
            configure(isReset, featureReset)
        }
        initialize()
    }

    override fun onPause() {
        super.onPause()
        // Only the last stored dialog is dismissed. Nothing here shows it again, and onResume only
        // calls viewModel.refresh.
        alertDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate.
        viewModel.refresh()
    }
}
