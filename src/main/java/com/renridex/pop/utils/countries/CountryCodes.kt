package com.renridex.pop.utils.countries

import com.google.i18n.phonenumbers.PhoneNumberUtil

/**
 * The countries a phone number can be given for, as ISO region codes ("FR").
 */
object CountryCodes {
    fun all(): List<String> = PhoneNumberUtil.getInstance().supportedRegions.sorted()
}
