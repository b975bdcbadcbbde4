package com.renridex.pop.onboarding

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.country.Country
import com.renridex.pop.onboarding.ui.CountryItem
import com.renridex.pop.utils.countries.CountryCodes
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Collections
import java.util.Locale
import eu.davidea.flexibleadapter.FlexibleAdapter

class CountryPicker(context: Context, recycler: RecyclerView, adapter: FlexibleAdapter<CountryItem>, currentCountryCode: String) {

    init {
        val list = mutableListOf<CountryItem>()

        for (code in CountryCodes.all()) {
            // Names come from the default locale. Entries whose name is empty are skipped.
            val name = Locale("", code).displayCountry
            if (name.isNotEmpty()) {
                list.add(CountryItem(null, Country(code, name), context))
            }
        }
        Collections.sort(list, CountryComparator())
        adapter.Y2(list)
        adapter.d0(1)
        adapter.L2(true)
        adapter.P2(true)
        val index = adapter.z1().indexOfFirst { it.country.code == currentCountryCode }
        if (index != -1) {
            adapter.f0(index)
        }
        // This keeps the selection about two rows below the top. For example, index 10 scrolls to
        // 8. A missing code (-1) scrolls to 0.
        recycler.scrollToPosition(Math.max(index - 2, 0))
    }

    fun getCallingCode(countryCode: String): Int {
        // libphonenumber returns 0 for an unknown region.
        return PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode)
    }

}
