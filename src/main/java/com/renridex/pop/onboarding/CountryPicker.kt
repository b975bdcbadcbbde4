/*
 * Fills a single-selection adapter with every region code that has a display name in the default
 * locale, sorted by initial. It then preselects the current country and scrolls near it. A
 * separate helper maps a region code to its phone calling code.
 */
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
import eu.davidea.flexibleadapter.SelectableAdapter

class CountryPicker(context: Context, recycler: RecyclerView, adapter: FlexibleAdapter<CountryItem>, currentCountryCode: String) {

    init {
        val list = mutableListOf<CountryItem>()

        for (code in CountryCodes.all()) {
            val name = Locale("", code).displayCountry
            // Codes with no localized name are skipped, so they never reach the list.
            if (name.isNotEmpty()) {
                list.add(CountryItem(null, Country(code, name), context))
            }
        }
        Collections.sort(list, CountryComparator())
        adapter.updateDataSet(list)
        adapter.mode = SelectableAdapter.Mode.SINGLE
        adapter.setDisplayHeadersAtStartUp(true)
        adapter.setStickyHeaders(true)
        // The search runs on the adapter's current items, which are in sorted order, so the index
        // matches what the list shows.
        val index = adapter.currentItems.indexOfFirst { it.country.getCode() == currentCountryCode }
        if (index != -1) {
            adapter.toggleSelection(index)
        }
        // Scrolling to two rows above the selection keeps a little context visible. When there is
        // no match, index is -1 and the position clamps to 0.
        recycler.scrollToPosition(Math.max(index - 2, 0))
    }

    fun getCallingCode(countryCode: String): Int {
        // Uses libphonenumber, so "FR" yields 33 and an unknown region yields 0.
        return PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode)
    }

}
