package com.renridex.pop.onboarding.ui

/**
 * Implemented by the host activity. countryIndex is the country's calling code, from
 * CountryPicker.getCallingCode.
 */
interface CountrySelectionListener {
    fun onCountrySelected(countryIndex: Int, countryCode: String)
}
