/*
 * Carries the arguments of one browser page between fragments as a Parcelable: tab id, explore and
 * pause flags, URL, parent tab id and desktop mode. writeToParcel and createFromParcel read and
 * write the fields in the same order, with each Boolean stored as an Int of 1 or 0.
 */
package com.renridex.pop.model

import android.os.Parcel
import android.os.Parcelable

data class OpenBrowser constructor(val browserTabId: String?,
                                   val explore: Boolean,
                                   private val pauseOnLoad: Boolean,
                                   var url: String, val parentBrowserTabId: String?,
                                   val desktopMode: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in createFromParcel, or the fields will shift.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(browserTabId)
        parcel.writeInt(if (explore) 1 else 0)
        parcel.writeInt(if (pauseOnLoad) 1 else 0)
        parcel.writeString(url)
        parcel.writeString(parentBrowserTabId)
        parcel.writeInt(if (desktopMode) 1 else 0)
    }

    class OpenBrowserCreator : Parcelable.Creator<OpenBrowser> {
        override fun createFromParcel(parcel: Parcel): OpenBrowser {
            // url was written as a non-null String, so the !! on the fourth read holds.
            return OpenBrowser(
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<OpenBrowser?> {
            return arrayOfNulls(size)
        }

    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<OpenBrowser> = OpenBrowserCreator()
    }

}
