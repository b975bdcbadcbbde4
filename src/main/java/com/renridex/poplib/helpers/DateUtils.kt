/*
 * Converts between Date and ISO-style strings with six fraction digits and an optional numeric
 * zone offset, and also formats a short display string. Each call builds its own SimpleDateFormat,
 * so no formatter state is shared between calls.
 */
package com.renridex.poplib.helpers

import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {
    val locale = Locale.US

    /* Parses an ISO date string read as GMT, first without and then with a time zone offset,
    * e.g. "2017-10-02T14:45:18.986040" or "2017-10-02T14:45:18.986040912-04:00".
    * */
    @JvmStatic
    fun convertToDate(dateString: String): Date? {

        if (dateString.isBlank()) {
            return null
        }
        var isoDate: Date? = null
        val isoTimeFormat = SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSSSS", locale)
        // GMT is used only when the string carries no offset of its own.
        isoTimeFormat.timeZone = TimeZone.getTimeZone("GMT")
        var position = ParsePosition(0)
        isoDate = isoTimeFormat.parse(dateString, position)
        // A prefix match is not accepted: for "2017-10-02T14:45:18.986040-04:00" parsing stops
        // before the offset, so the result is dropped and the zoned format is tried next.
        if (position.index != dateString.length) {
            isoDate = null
        }

        if (isoDate != null) {
            return isoDate
        } else {
            // try again with a time zone offset included
            val isoTimeFormatTimezone = SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSSSSZZZZZ", locale)
            isoTimeFormatTimezone.timeZone = TimeZone.getTimeZone("GMT")
            position = ParsePosition(0)
            isoDate = isoTimeFormatTimezone.parse(dateString, position)
            if (isoDate != null && position.index == dateString.length) {
                return isoDate
            }
        }
        return null
    }

    // parses strings in the format written by formatDateToString
    @Throws(ParseException::class)
    fun getDateFromString(dateString: String): Date? {
        if (dateString.isBlank())
            return null
        var isoDate: Date? = null
        val isoTimeFormatTimezone = SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSSSSZZZZZ", locale)
        // Unlike convertToDate, this uses the device's default zone, throws ParseException when
        // the start of the text can't be parsed, and ignores any trailing characters.
        isoDate = isoTimeFormatTimezone.parse(dateString)
        return isoDate
    }

    fun formatDateToString(date: Date): String {
        // Uses the default time zone and writes the offset in RFC 822 form, such as -0400.
        val isoTimeFormatTimezone = SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSSSSZZZZZ", locale)
        return isoTimeFormatTimezone.format(date)
    }

    fun getTimeStringSmall(date: java.sql.Date): String {
        // Twelve-hour clock with an AM/PM marker, in the default time zone.
        val simpleDateFormat = SimpleDateFormat("MMM d, hh:mm a", locale)
        return simpleDateFormat.format(date)
    }

}
