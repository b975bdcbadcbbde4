/*
 * Handles PIN creation, confirmation and unlocking. The screen calls configure, then loadLockState
 * (or refresh), and afterwards passes user input to submitPin, chooseLater, handleBack and the
 * fingerprint methods. Every outcome is reported through one-shot LiveData events, which the
 * screen turns into navigation. Behaviour branches on lockState, read from POPAppLockManager, and
 * on resetMode. During setup or reset, the first PIN entry is stored and the second one confirms
 * it. In LOCKED, the saved code is preloaded, so each entry is checked against it.
 */
package com.renridex.pop.applock

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.LockMode
import com.renridex.poplib.manager.LockState
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPAppLockManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import java.util.Date

class PinSetupViewModel(application: Application) : AndroidViewModel(application) {
    private val pinRequestTrigger = MutableLiveData<Unit>()
    private val finishTrigger = MutableLiveData<Unit>()
    private val pinConfirmTrigger = MutableLiveData<Unit>()
    private val confirmSuccessTrigger = MutableLiveData<Unit>()
    private val pinSavedTrigger = MutableLiveData<Unit>()
    private val resultTrigger = MutableLiveData<Boolean>()
    private val biometricTrigger = MutableLiveData<Unit>()
    private val fingerprintPromptTrigger = MutableLiveData<Unit>()
    private val lockedOutTrigger = MutableLiveData<Unit>()
    private val attemptsTrigger = MutableLiveData<Int>()

    /**
     * Holds the first entry during setup, or the stored code once LOCKED. pinEntered tells
     * submitPin whether the next entry is a first entry or a comparison.
     */
    private var pinCode = ""
    private var failedAttempts = 0
    private var pinEntered = false
    private var resetMode = false
    private var fromFeature = false
    /**
     * Read at construction and again by loadLockState. submitPin and the fingerprint methods
     * branch on whichever value was read last.
     */
    private var lockState = POPAppLockManager.getInstance(getApplication()).lockState

    private val analytics = POPAnalyticsManager.getInstance(getApplication())

    val pinRequestEvent: LiveData<Unit> = pinRequestTrigger.toSingleEvent()
    val finishEvent: LiveData<Unit> = finishTrigger.toSingleEvent()
    val pinConfirmEvent: LiveData<Unit> = pinConfirmTrigger.toSingleEvent()
    val confirmSuccessEvent: LiveData<Unit> = confirmSuccessTrigger.toSingleEvent()
    val pinSavedEvent: LiveData<Unit> = pinSavedTrigger.toSingleEvent()
    val resultEvent: LiveData<Boolean> = resultTrigger.toSingleEvent()
    val biometricEvent: LiveData<Unit> = biometricTrigger.toSingleEvent()
    val fingerprintPromptEvent: LiveData<Unit> = fingerprintPromptTrigger.toSingleEvent()
    val lockedOutEvent: LiveData<Unit> = lockedOutTrigger.toSingleEvent()
    val attemptsEvent: LiveData<Int> = attemptsTrigger.toSingleEvent()

    fun setUsingFingerprint(usingFingerprint: Boolean) {
        POPSharedPreferencesManager.hasFingerPrintActivated = usingFingerprint
    }

    fun submitPin(code: String) {
        // On the first entry, stores the code and asks for confirmation without checking anything.
        if (!pinEntered) {
            if (lockState == LockState.NOT_INITIALIZED) {
                analytics.sendOnBoardingPinSet()
            }

            pinCode = code
            pinEntered = true
            pinConfirmTrigger.value = Unit
            return
        }

        if (pinCode != code) {
            if (lockState == LockState.NOT_INITIALIZED) {
                analytics.sendOnBoardingPinConfirm(false)
            }

            // During setup or reset, a mismatch doesn't count as a failed attempt; it only fires
            // confirmSuccessEvent.
            if (lockState == LockState.NOT_INITIALIZED || resetMode) {
                confirmSuccessTrigger.value = Unit
                return
            }

            // Only unlock attempts are counted. At counts 1 and 2, attemptsEvent fires and the PIN
            // is asked for again; the third mismatch fires lockedOutEvent instead. Only reset
            // clears the counter.
            failedAttempts++

            if (failedAttempts == 3) {
                analytics.sendUnlockAppFailedEvent()
                lockedOutTrigger.value = Unit
            } else {
                attemptsTrigger.value = failedAttempts
                pinConfirmTrigger.value = Unit
            }
        } else {
            if (lockState == LockState.NOT_INITIALIZED) {
                analytics.sendOnBoardingPinConfirm(true)
            }

            // A matching confirmation during setup or reset saves the PIN with mode TIME1 and the
            // current date as the lock date.
            if (lockState == LockState.NOT_INITIALIZED || resetMode) {
                POPSharedPreferencesManager.appLockCode = pinCode
                POPSharedPreferencesManager.appLockMode = LockMode.TIME1
                POPSharedPreferencesManager.appLockDate = Date()
                pinSavedTrigger.value = Unit
                return
            }

            // A match in any other state is a successful unlock against the preloaded stored code.
            analytics.sendUnlockAppEvent(true)
            resultTrigger.value = true
        }
    }

    fun refresh() {
        loadLockState()
    }

    fun chooseLater() {
        analytics.sendOnBoardingPinLater()
        POPSharedPreferencesManager.hasPendingLock = false
        POPSharedPreferencesManager.hasFingerPrintActivated = false
        POPSharedPreferencesManager.appLockCode = "LATER"
        POPSharedPreferencesManager.appLockDate = Date()
        POPSharedPreferencesManager.appLockMode = LockMode.LATER
        // Reports false when choosing later from reset mode and true otherwise.
        resultTrigger.value = !resetMode
    }

    fun handleBack() {
        // In reset mode before any PIN is entered, back gives result false when opened from a
        // feature and true otherwise. After a PIN is entered in reset mode, back clears the input
        // and finishes. Outside reset mode, back fires biometricEvent.
        if (resetMode && !pinEntered) {
            resultTrigger.value = !fromFeature
            return
        }

        if (resetMode) {
            reset()
            return
        }

        biometricTrigger.value = Unit
    }

    fun enableFingerprint() {
        // During onboarding, enabling fingerprint also stores mode TIME1. In any other state, it
        // is logged as a non-PIN unlock.
        if (lockState == LockState.NOT_INITIALIZED) {
            POPSharedPreferencesManager.appLockMode = LockMode.TIME1
            analytics.sendOnBoardingSetupBiometricAccess(true)
            analytics.sendUserParams()
        } else {
            analytics.sendUnlockAppEvent(false)
        }

        setUsingFingerprint(true)
        resultTrigger.value = true
    }

    fun declineFingerprint() {
        // During setup or reset, declining saves the entered PIN without fingerprint and
        // completes. While unlocking, it falls back to the PIN prompt.
        if (lockState == LockState.NOT_INITIALIZED || resetMode) {
            if (!resetMode) {
                analytics.sendOnBoardingSetupBiometricAccess(false)
            }

            POPSharedPreferencesManager.appLockCode = pinCode
            POPSharedPreferencesManager.appLockDate = Date()
            POPSharedPreferencesManager.hasFingerPrintActivated = false
            resultTrigger.value = true
            return
        }

        pinConfirmTrigger.value = Unit
    }

    /**
     * Clears the entry state so the next submitPin is treated as a first entry again, then emits
     * finishEvent.
     */
    fun reset() {
        pinCode = ""
        pinEntered = false
        failedAttempts = 0
        finish()
    }

    fun finish() {
        finishTrigger.value = Unit
    }

    fun configure(withReset: Boolean, fromFeature: Boolean) {
        resetMode = withReset
        this.fromFeature = fromFeature
    }

    fun loadLockState() {
        lockState = POPAppLockManager.getInstance(getApplication()).lockState

        // In reset mode, both this check and the LATER branch below fire finishEvent, so
        // loadLockState never requests a PIN while resetMode is set.
        if (resetMode && lockState != LockState.LATER) {
            finishTrigger.value = Unit
            return
        }

        when (lockState) {
            LockState.NOT_INITIALIZED -> {
                analytics.sendOnBoardingPin()
                pinRequestTrigger.value = Unit
            }
            // Outside reset mode, LATER counts as passed: the lock date is refreshed and the
            // pending flag is cleared.
            LockState.LATER -> {
                if (!resetMode) {
                    POPSharedPreferencesManager.appLockDate = Date()
                    POPSharedPreferencesManager.hasPendingLock = false
                    resultTrigger.value = true
                } else {
                    finishTrigger.value = Unit
                }
            }
            LockState.LOCKED -> {
                // Marks the PIN as already entered so submitPin compares each entry with the
                // stored code. hasPendingLock is cleared again by the LATER and UNLOCKED branches
                // and by chooseLater.
                pinEntered = true
                POPSharedPreferencesManager.hasPendingLock = true
                // If no code is stored, pinCode keeps its previous value.
                POPSharedPreferencesManager.appLockCode?.let {
                    pinCode = it
                }

                if (POPSharedPreferencesManager.hasFingerPrintActivated) {
                    fingerprintPromptTrigger.value = Unit
                } else {
                    pinConfirmTrigger.value = Unit
                }
            }
            LockState.UNLOCKED -> {
                POPSharedPreferencesManager.appLockDate = Date()
                POPSharedPreferencesManager.hasPendingLock = false
                resultTrigger.value = true
            }
            else -> {
            }
        }
    }
}
