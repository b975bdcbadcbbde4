/*
 * Converts a Bundle to and from its Parcel byte form, and to and from Base64 text of those bytes,
 * so output of toBase64 fed to fromBase64 gives the Bundle back.
 */
package com.renridex.pop.utils

import android.os.Bundle
import android.os.Parcel

object BundleCodec {

    fun fromBytes(bytes: ByteArray): Bundle? {
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        // unmarshall leaves the read position at the end of the data, so it is rewound before
        // readBundle.
        parcel.setDataPosition(0)
        val bundle = parcel.readBundle(BundleCodec::class.java.classLoader)
        parcel.recycle()
        return bundle
    }

    fun fromBase64(encodedString: String): Bundle? {
        val decodedBytes = android.util.Base64.decode(encodedString, android.util.Base64.DEFAULT)
        return fromBytes(decodedBytes)
    }

    fun toBytes(bundle: Bundle): ByteArray {
        val parcel = Parcel.obtain()
        parcel.writeBundle(bundle)
        val data = parcel.marshall()
        parcel.recycle()
        return data
    }

    fun toBase64(bundle: Bundle): String {
        val data = toBytes(bundle)
        return android.util.Base64.encodeToString(data, android.util.Base64.DEFAULT)
    }
}
