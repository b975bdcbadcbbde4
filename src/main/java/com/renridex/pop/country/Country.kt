/*
 * Holds a country's region code and display name, orders countries by that name, and lets them
 * pass through an Android Parcel. The parcel constructor and CREATOR rebuild a Country from what
 * writeToParcel wrote.
 */
package com.renridex.pop.country

import android.os.Parcel
import android.os.Parcelable
import java.text.Collator

class Country : Comparable<Country>, Parcelable {

    fun getCode(): String? {
        return countryCode
    }

    fun getName(): String? {
        return countryName
    }

    private var countryCode: String?
    private var countryName: String?

    constructor(code: String, name: String) {
        countryCode = code
        countryName = name
    }

    override fun compareTo(other: Country): Int {
        // A new Collator is made for the default locale on every comparison. Names that differ
        // only in case or accents compare as 0.
        val collator = Collator.getInstance()
        // Primary strength ignores case and accents when sorting by name
        collator.strength = Collator.PRIMARY
        return collator.compare(countryName, other.countryName)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The parcel constructor reads these back in this same order, code then name. Changing the
        // order on either side would swap the two values.
        dest.writeString(this.countryCode)
        dest.writeString(this.countryName)
    }

    override fun describeContents() = 0

    protected constructor(parcel: Parcel) {
        countryCode = parcel.readString()
        countryName = parcel.readString()
    }

    companion object CREATOR: Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel): Country {
            return Country(parcel)
        }

        override fun newArray(size: Int): Array<Country?> {
            return arrayOfNulls(size)
        }
    }
}
