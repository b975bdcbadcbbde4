/*
 * Packs an invite mode ordinal, four nullable strings and an optional share image Uri into a
 * Parcel. writeToParcel and the private constructor that CREATOR calls must keep the same field
 * order, because Parcel reads are positional.
 */
package com.renridex.pop.invite2

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable describing an open invite link
 */
data class OpenInviteLink (
  val inviteModeOrdinal: Int,
  val invitationId: String?,
  val sessionUid: String?,
  val invitationLinkDomain: String?,
  val thumbPublicId: String?,
  val shareImageUri: Uri?
  ) : Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(inviteModeOrdinal)
    parcel.writeString(invitationId)
    parcel.writeString(sessionUid)
    parcel.writeString(invitationLinkDomain)
    parcel.writeString(thumbPublicId)
    // A null Uri is written as a null marker, so readParcelable returns null for it.
    parcel.writeParcelable(shareImageUri, flags)
  }

  companion object CREATOR : Parcelable.Creator<OpenInviteLink> {
    override fun createFromParcel(parcel: Parcel): OpenInviteLink {
      return OpenInviteLink(parcel)
    }

    override fun newArray(size: Int): Array<OpenInviteLink?> = arrayOfNulls(size)
  }

  /**
   * Reads fields in exactly the order writeToParcel wrote them, loading the Uri with this class's
   * class loader.
   */
  private constructor(parcel: Parcel) : this(
    parcel.readInt(),
    invitationId = parcel.readString(),
    sessionUid = parcel.readString(),
    invitationLinkDomain = parcel.readString(),
    thumbPublicId = parcel.readString(),
    shareImageUri = parcel.readParcelable(OpenInviteLink::class.java.classLoader)) {
  }
}
