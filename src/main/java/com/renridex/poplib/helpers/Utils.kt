/*
 * Collects helpers for random IDs, URL hosts, MD5 hex digests and country codes. The only shared
 * state is the cached device country code, which the first context-based lookup fills.
 */
package com.renridex.poplib.helpers

import android.content.Context
import android.net.Uri
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.Log
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Random
import okio.ByteString

object Utils {
    fun createUid(): String {
        val random = Random()
        // 20 random bytes in URL-safe Base64 with no padding or line breaks give 27 characters:
        // the first 18 bytes make 24 characters and the last 2 bytes make 3.
        val randomBytes = ByteArray(MAX_UID_LENGTH)
        random.nextBytes(randomBytes)
        return Base64.encodeToString(randomBytes, Base64.DEFAULT or Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }

    fun getDomain(url: String): String? {
        try {
            val uri = Uri.parse(url)
            return uri.host?.replace("www.", "")
        } catch (e: NullPointerException) {
            return null
        }
    }


    fun md5Hex(s: String): String {
        try {
            val md5Bytes = MessageDigest.getInstance("MD5").digest(s.toByteArray(charset("UTF-8")))
            // The result is always 32 lowercase hex characters. MD5 and UTF-8 are present on every
            // JVM, so their checked exceptions are rethrown as AssertionError.
            return ByteString.of(*md5Bytes).hex()
        } catch (e: NoSuchAlgorithmException) {
            throw AssertionError(e)
        } catch (e: UnsupportedEncodingException) {
            throw AssertionError(e)
        }
    }

    fun getCountryCode(context: Context): String {
        // Filled once from the network country ISO code in upper case, so "de" becomes "DE", with
        // "IN" when it is missing or blank. Later calls return the cached value.
        if (SMARTPHONE_COUNTRY_CODE == null) {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            SMARTPHONE_COUNTRY_CODE = manager?.networkCountryIso?.uppercase()
            if (SMARTPHONE_COUNTRY_CODE.isNullOrBlank()) {
                SMARTPHONE_COUNTRY_CODE = "IN"
            }
        }
        return SMARTPHONE_COUNTRY_CODE!!
    }

    fun getCountryCode(phoneNumber: String): String {
        val phoneUtil = PhoneNumberUtil.getInstance()
        try {
            // With an empty default region, only numbers in international "+" form parse.
            // "+41446681800" yields the calling code "41", not an ISO code like the other
            // overload; any failure returns "".
            val swissNumberProto = phoneUtil.parse(phoneNumber, "")
            return swissNumberProto.countryCode.toString()
        } catch (e: Exception) {
            "Error parsing country code " + Log.getStackTraceString(e)
        }
        return ""
    }

    var SMARTPHONE_COUNTRY_CODE: String? = null
    val MAX_UID_LENGTH = 20
}
