package com.renridex.pop.onboarding.ui

/**
 * Implemented by the host activity. countryIndex comes from
 * PhoneCountryViewModel.getCountryPosition.
 */
interface CountrySelectionListener {
    fun onCountrySelected(countryIndex: Int, countryCode: String)
}
