/*
 * Sorts country items by the first character of their name after NFD decomposition, so an accented
 * initial sorts next to its base letter.
 */
package com.renridex.pop.onboarding

import com.renridex.pop.onboarding.ui.CountryItem
import java.text.Normalizer

// Orders countries by the normalized first letter of their name
class CountryComparator : Comparator<CountryItem> {

    override fun compare(first: CountryItem?, second: CountryItem?): Int {
        return if (first != null && second != null) {
            // A null name becomes an empty string, which sorts before any letter.
            val s1 = Normalizer.normalize(first.country.getName()?.substring(0, 1) ?: "", Normalizer.Form.NFD)
            val s2 = Normalizer.normalize(second.country.getName()?.substring(0, 1) ?: "", Normalizer.Form.NFD)
            (s1.compareTo(s2))
        } else -1
    }

}
