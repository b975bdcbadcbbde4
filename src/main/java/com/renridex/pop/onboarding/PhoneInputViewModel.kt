/*
 * Backs the phone-number entry screen. It picks the starting country and dial code, enables Next
 * while the typed text is non-blank, and on submit joins the dial code and national number to
 * request a one-time code. onStart has to run first so the dial code is set before submit builds
 * the number. The request's callback ends the busy state and then emits one of three things: a
 * PendingOtp with the number and expiry, a network-error event, or the number on
 * invalidNumberText.
 */
package com.renridex.pop.onboarding

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.helpers.Utils
import com.renridex.poplib.manager.ApiError
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.google.i18n.phonenumbers.PhoneNumberUtil

class PhoneInputViewModel(application: Application) : AndroidViewModel(application) {

    private var nationalNumber: String? = null
    private val countryIso = MutableLiveData<String>()
    private val dialCode = MutableLiveData<String>()
    private val countryCode = MutableLiveData<String>()
    private val nextEnabled = MutableLiveData<Boolean>()
    private val busy = MutableLiveData<Boolean>()
    private val rejectedNumber = MutableLiveData<String>()
    private val networkErrorEvent = MutableLiveData<Unit>()
    private val invalidNumberText = MutableLiveData<String>()
    private val pendingOtpData = MutableLiveData<PendingOtp>()

    val rejectedNumberLive: LiveData<String> = rejectedNumber.toSingleEvent()
    val networkError: LiveData<Unit> = networkErrorEvent.toSingleEvent()
    val invalidNumberTextLive: LiveData<String> = invalidNumberText.toSingleEvent()
    val pendingOtpLive: LiveData<PendingOtp> = pendingOtpData.toSingleEvent()

    /**
     * This is the result of a successful request: the full number with its dial code, and the
     * expiry handed back by the auth manager, which may be null.
     */
    class PendingOtp(val phoneNumber: String, val expiresIn: Long?)

    fun getNextEnabled(): MutableLiveData<Boolean> = nextEnabled
    fun getFormattedNumber(): MutableLiveData<String> = countryIso
    fun getDialCode(): MutableLiveData<String> = dialCode
    fun getCountryCode(): MutableLiveData<String> = countryCode
    fun getBusy(): MutableLiveData<Boolean> = busy

    fun onStart() {
        loadSavedNumber()
        disableNext()
        hideBusy()
        POPAnalyticsManager.getInstance(getApplication()).sendOnBoardingPhone()
    }

    private fun loadSavedNumber() {
        val savedNumber = POPSharedPreferencesManager.loginNumber
        if (savedNumber != null) {
            val phoneNumberUtil = PhoneNumberUtil.getInstance()
            // The number is parsed with an empty region, so the saved number must be in
            // international form, with a leading +, for this parse to succeed.
            val phoneNumber = phoneNumberUtil.parse(savedNumber, "")
            if (phoneNumber != null) {
                countryCode.value = phoneNumber.nationalNumber.toString()
                // The numeric country code is mapped back to a region, e.g. 44 gives "GB", and the
                // dial code becomes "+44".
                countryIso.value = phoneNumberUtil.getRegionCodeForCountryCode(phoneNumber.countryCode)
                dialCode.value = "+" + phoneNumber.countryCode
            }
        } else {
            // With no saved number, the region comes from Utils.getCountryCode and its calling
            // code is looked up, e.g. "US" gives 1 and a dial code of "+1".
            val countryCode = Utils.getCountryCode(this.getApplication())
            setCountry(PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode), countryCode)
        }
    }

    fun onPhoneChanged(phoneNumber: String) {
        this.nationalNumber = phoneNumber

        if (phoneNumber.isBlank()) {
            disableNext()
        } else {
            enableNext()
        }
    }

    fun submit() {
        // Next is switched off before the request so a second tap cannot start another one, and
        // requestOtp decides when to turn it back on.
        disableNext()
        requestOtp()
    }

    fun setCountryCode(phoneExtension: Int, countryCode: String) {
        setCountry(phoneExtension, countryCode)
    }

    fun updateFormattedNumber() {
        rejectedNumber.value = countryIso.value
    }

    private fun setCountry(phoneExtension: Int, countryCode: String) {
        countryIso.value = countryCode
        dialCode.value = "+$phoneExtension"
    }

    private fun buildFullNumber(): String? {
        // This returns null unless both parts are non-blank. The parts are joined with no
        // separator, e.g. "+44" and "7700900123" give "+447700900123".
        val dial = dialCode.value
        if (dial.isNullOrBlank()) return null

        val person = nationalNumber
        if (person.isNullOrBlank()) return null

        return dial + person
    }

    private fun enableNext() {
        nextEnabled.value = true
    }

    private fun disableNext() {
        nextEnabled.value = false
    }

    private fun showBusy() {
        busy.value = true
    }

    private fun hideBusy() {
        busy.value = false
    }

    private fun requestOtp() {
        showBusy()
        val number = buildFullNumber()
        if (number != null) {
            POPAuthManager.getInstance(getApplication()).requestOtp(number) { success, expiresIn, status ->
                hideBusy()
                enableNext()
                if (success) {
                    POPAnalyticsManager.getInstance(getApplication()).sendOnBoardingAskPin()
                    pendingOtpData.value = PendingOtp(phoneNumber = number, expiresIn = expiresIn)
                } else {
                    enableNext()
                    // Only a noNetwork error type raises the network event. Any other failure,
                    // including a null status, emits the number as invalid.
                    if (status?.errorType == ApiError.noNetwork) {
                        networkErrorEvent.value = Unit
                    } else {
                        invalidNumberText.value = number
                    }
                }
            }
        } else {
            hideBusy()
            // Next comes back only if some text was typed. A failure with no full number emits "-"
            // in place of a number.
            if (!nationalNumber.isNullOrBlank()) enableNext()
            invalidNumberText.value = "-"
        }
    }

    /**
     * This reads the name stored by FirstNameViewModel.saveFirstName through the same auth
     * manager.
     */
    fun getTempFirstname2(): String {
        return POPAuthManager.getInstance(this.getApplication()).tempFirstname
    }
}
