/*
 * Drives the one-time-code screen. onOtpRequested must be called first to store the number and
 * start the resend countdown; after that, onCodeChanged tracks the input and submitCode verifies
 * it. A correct code creates or resets the account, logs in with the auth manager's new password,
 * saves the login number, resets the tutorial, uses any pending invite and then emits newUserLive.
 * Failures come out as retry, generic-error, wrong-code or invalid-number events. The countdown
 * timer is cancelled in onCleared.
 */
package com.renridex.pop.onboarding

import android.app.Application
import android.os.CountDownTimer
import android.os.Handler
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.ErrorStatus
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPAuthManager.AuthManagerCallback
import com.renridex.poplib.manager.POPAuthManager.LoginError
import com.renridex.poplib.manager.POPBranchManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPSyncManager
import com.renridex.poplib.manager.POPTutorialManager
import com.renridex.poplib.manager.POPVariationManager
import com.renridex.poplib.manager.SyncCounter

class PhoneVerificationViewModel(application: Application) : AndroidViewModel(application) {

    private val loading = MutableLiveData<Boolean>()
    val isLoading: MutableLiveData<Boolean> get() = loading

    private val resendEnabled = MutableLiveData<Boolean>()
    val isResendEnabled: MutableLiveData<Boolean> get() = resendEnabled

    private val submitting = MutableLiveData<Boolean>()
    val isSubmitting: MutableLiveData<Boolean> get() = submitting

    private var otpCode: String? = null
    /**
     * This is set only by onOtpRequested with a non-null number. Reading it before that, to
     * request, display or verify, throws UninitializedPropertyAccessException.
     */
    private lateinit var phoneNumber: String

    private var countdownTimer: CountDownTimer? = null

    private val inputError = MutableLiveData<Boolean>()
    val isInputError: MutableLiveData<Boolean> get() = inputError

    private val countdownSeconds = MutableLiveData<Int>()
    val isCountdownSeconds: MutableLiveData<Int> get() = countdownSeconds

    private val otpSentEvent = MutableLiveData<Unit>()
    val isOtpSent: LiveData<Unit> = otpSentEvent.toSingleEvent()

    private val retryEvent = MutableLiveData<Unit>()
    val isRetry: LiveData<Unit> = retryEvent.toSingleEvent()

    private val genericErrorEvent = MutableLiveData<Unit>()
    val isGenericError: LiveData<Unit> = genericErrorEvent.toSingleEvent()

    private val phoneTaken = MutableLiveData<String>()
    val phoneTakenLive: LiveData<String> = phoneTaken.toSingleEvent()

    private val phoneInvalid = MutableLiveData<String>()
    val phoneInvalidLive: LiveData<String> = phoneInvalid.toSingleEvent()

    private val phoneNumberDisplay = MutableLiveData<String>()
    val phoneNumberDisplayLive: LiveData<String> = phoneNumberDisplay.toSingleEvent()

    private val codeComplete = MutableLiveData<Unit>()
    val codeCompleteLive: LiveData<Unit> = codeComplete.toSingleEvent()

    private val newUser = MutableLiveData<Boolean>()
    val newUserLive: LiveData<Boolean> = newUser.toSingleEvent()

    val tutorialManager = POPTutorialManager.getInstance(getApplication())
    val authManager = POPAuthManager.getInstance(getApplication())

    private fun clearLoading() {
        this.loading.value = false
    }

    private fun clearSubmitting() {
        this.submitting.value = false
    }

    private fun clearInputError() {
        this.inputError.value = false
    }

    private fun requestOtp() {
        showSubmitting()

        // On success, resend is locked again and a new countdown starts from the returned expiry.
        // Any failure emits only a retry event.
        authManager.requestOtp(phoneNumber) { success, expiresIn, status ->
            clearSubmitting()
            if (success) {
                isResendEnabled.value = false
                startCountdown(expiresIn)
            } else {
                emitRetry()
            }
        }
    }

    fun refreshPhoneNumber() {
        displayPhoneNumber()
    }

    private fun displayPhoneNumber() {
        phoneNumberDisplay.value = phoneNumber
    }

    private fun startCountdown(expiresIn: Long?) {
        // A null or zero expiry falls back to 60 seconds. Otherwise seconds are turned into
        // milliseconds, e.g. 120 gives 120_000.
        val expirationDate = if (expiresIn == null || expiresIn == 0L) {
            60_000L
        } else {
            expiresIn * 1_000
        }

        // Each call cancels any earlier timer and starts a new one, kept so it can be cancelled
        // when the ViewModel is cleared. It ticks once a second.
        countdownTimer?.cancel()
        countdownTimer = object : CountDownTimer(expirationDate, 1000L) {
            override fun onFinish() {
                otpSentEvent.value = Unit
                isResendEnabled.value = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down, so 59_600 ms left shows as 59.
                countdownSeconds.value = (millisUntilFinished / 1_000).toInt()
            }
        }.start()
    }

    override fun onCleared() {
        // Stopping the timer here keeps its callbacks from setting LiveData after the ViewModel is
        // cleared.
        countdownTimer?.cancel()
        super.onCleared()
    }

    private fun showLoading() {
        this.loading.value = true
    }

    private fun showSubmitting() {
        this.submitting.value = true
    }

    private fun setNewUser(isNewUser: Boolean) {
        this.newUser.value = isNewUser
    }

    private fun showInputError() {
        // Submitting is cleared first, so the submit indicator is off whenever this raises an
        // input error.
        clearSubmitting()
        this.inputError.value = true
    }

    // Keeps polling until no requests are pending and the full sync is done.
    private fun waitForSyncThenFinish() {
        // Once the one-second polls find nothing pending, this waits three more seconds and checks
        // again. If work has started in between, polling goes back to waitForSyncThenNavigate.
        Handler().postDelayed(
            {
                if (SyncCounter.count.get() != 0 ||
                    POPSyncManager.getInstance(getApplication())
                        .isWaitingForSyncAll) {
                    waitForSyncThenNavigate()
                } else {
                    setNewUser(false)
                }
            },
            3000L)
    }

    /**
     * This checks every second while any request is counted or a full sync is awaited, then hands
     * over to the longer check. For example, if sync ends at 2.5 s, the 3 s check sees it and
     * newUser false follows at 6 s.
     */
    private fun waitForSyncThenNavigate() {
        Handler().postDelayed(
            {
                if (SyncCounter.count.get() != 0 ||
                    POPSyncManager.getInstance(getApplication())
                        .isWaitingForSyncAll) {
                    waitForSyncThenNavigate()
                } else {
                    waitForSyncThenFinish()
                }
            },
            1000L)
    }

    private fun verifyOtpCode() {
        showSubmitting()
        // The password is read once, so account creation and the later login use the same value.
        val signupPass = authManager.newPassword

        // Only a 6-character code is sent. Any other length, including null, just sets loading and
        // makes no request.
        if (otpCode?.length == 6) {
            authManager.createOrResetAccount(phoneNumber, signupPass,
                otpCode!!) { success, isNewUser, status ->
                if (success) {

                    POPAnalyticsManager.getInstance(getApplication())
                        .sendOnBoardingOtp(phoneNumber, "", true)


                    if (isNewUser) {
                        POPAnalyticsManager.getInstance(getApplication())
                            .sendOnBoardingSignup()
                    } else {
                        showInputError()
                        POPAnalyticsManager.getInstance(getApplication())
                            .sendOnBoardingLogin()
                    }

                    // Login runs inside the account callback's success branch, so a rejected code
                    // never reaches it.
                    authManager.login(phoneNumber, signupPass, 281.toString(), false, object : AuthManagerCallback {
                        override fun loginSuccess() {
                            POPAnalyticsManager.getInstance(getApplication())
                                .onUserLogin()

                            // A name left by the first-name step is sent together with the current
                            // last name and then cleared so it is not sent again. User params are
                            // sent only after that update returns.
                            if (authManager.tempFirstname.isNotBlank()) {
                                authManager.updateUserProfile(authManager.tempFirstname,
                                    authManager.lastName) {
                                    authManager.tempFirstname = ""
                                    POPAnalyticsManager.getInstance(getApplication())
                                        .sendUserParams()
                                }
                            }

                            // Saving the number lets PhoneInputViewModel.loadSavedNumber prefill
                            // its country and dial code next time.
                            POPSharedPreferencesManager.loginNumber = phoneNumber

                            tutorialManager.resetTutorial()
                            tutorialManager.enableShowWelcomeMessage()

                            POPVariationManager.getInstance(getApplication()).initVariation()

                            // An invite the app was opened with is used first, so that its room
                            // has come in when the celebration looks for it. Then a new user is
                            // released at once with newUser true. An existing user waits for
                            // pending requests and sync before newUser false is emitted.
                            POPBranchManager.useInvite(getApplication()) {
                                if (isNewUser) {
                                    clearSubmitting()
                                    clearInputError()
                                    setNewUser(true)
                                } else {
                                    waitForSyncThenNavigate()
                                }
                            }
                        }

                        override fun loginFailure(loginError: LoginError) {
                            // A login failure after a verified code resets both indicators, sets
                            // loading and emits the same retry event that a failed resend uses.
                            clearSubmitting()
                            clearInputError()
                            showLoading()
                            emitRetry()
                        }
                    })
                } else {
                    clearSubmitting()

                    POPAnalyticsManager.getInstance(getApplication())
                        .sendOnBoardingOtp(phoneNumber, "", false)

                    showLoading()
                    // Resend is opened at once after a failed verification, without waiting for
                    // the countdown to end.
                    isResendEnabled.value = true
                    // A wrong code emits the number on phoneTaken, which the screen shows as the
                    // invalid-code alert, and an invalid number on phoneInvalid. Every other
                    // failure, including a null status, raises the generic error.
                    if (status?.serverErrorCode == ErrorStatus.SER_INVALID_PHONE_TOTP) {
                        phoneTaken.value = phoneNumber
                    } else if (status?.serverErrorCode == ErrorStatus.SER_INVALID_PHONE_NO) {
                        phoneInvalid.value = phoneNumber
                    } else {
                        genericErrorEvent.value = Unit
                    }
                }
            }
        } else {
            showLoading()
        }
    }

    fun resendOtp() {
        requestOtp()
    }

    /**
     * This is the screen's entry point. It stores the number from the previous step and starts the
     * countdown from its expiry, e.g. an expiresIn of 90 gives a 90-second count. A null number
     * emits retry and stores nothing.
     */
    fun onOtpRequested(phoneNumber: String?, expiresIn: Long?) {
        if (phoneNumber != null) {
            this.phoneNumber = phoneNumber
        } else {
            emitRetry()
        }
        this.resendEnabled.value = false
        startCountdown(expiresIn)
    }

    fun emitRetry() {
        this.retryEvent.value = Unit
    }

    fun emitRetryAgain() {
        this.retryEvent.value = Unit
    }

    fun onCodeChanged(code: String) {
        otpCode = code

        // Reaching exactly six characters emits codeComplete and sets loading, and any other
        // length clears loading. Verification waits for submitCode.
        if (code.length == 6) {
            codeComplete.value = Unit
            showLoading()
        } else {
            clearLoading()
        }
    }

    fun submitCode() {
        // Loading is cleared before verification, and verifyOtpCode sets it again if the code is
        // not six characters long.
        clearLoading()
        verifyOtpCode()
    }
}
