/*
 * Carries a phone number and an invite mode ordinal through a Parcel. writeToParcel writes the
 * string and then the int, and the private constructor, reached through CREATOR, reads them back
 * in that same order.
 */
package com.renridex.pop.invite2

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable describing an open invite
 */
data class OpenInvite (val phone: String, val inviteModeOrdinal: Int) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(phone)
        parcel.writeInt(inviteModeOrdinal)
    }

    companion object CREATOR : Parcelable.Creator<OpenInvite> {
        override fun createFromParcel(parcel: Parcel): OpenInvite = OpenInvite(parcel)
        override fun newArray(size: Int): Array<OpenInvite?> = arrayOfNulls(size)
    }

    /**
     * The !! throws if the parcel holds a null string where phone should be.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt()) {
    }
}
