/*
 * Formats dates as relative labels, month names and times, and compares dates by day, month, year
 * or calendar week. Each check builds fresh Calendar instances in the default time zone and reads
 * fields from them. The relative label picks among today, yesterday, same-year and older forms. It
 * uses platform DateFormat output on API 26 and above and the fixed SimpleDateFormat patterns
 * otherwise; those shared fields are created once with the default locale.
 */
package com.renridex.pop.utils

import android.content.Context
import android.os.Build
import com.renridex.pop.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.text.Regex

object DateUtils2 {
    private val dateFormat = SimpleDateFormat("MMMM d, yyyy")
    private val timeFormat = SimpleDateFormat("hh:mm aa")
    private val monthFormat = SimpleDateFormat("MMMM d")
    private val onlyMonthFormat = SimpleDateFormat("MMMM")

    // Long US date format with the year and its separators stripped from the pattern
    private fun getDateFormatWithoutYear(): DateFormat {
        val format = DateFormat.getDateInstance(DateFormat.LONG, Locale.US) as SimpleDateFormat
        // The regex drops the run of y together with any adjoining non-letter characters or quoted
        // literals, so the US long pattern "MMMM d, y" becomes "MMMM d".
        format.applyPattern(
            Regex("([^\\p{Alpha}']|('[\\p{Alpha}]+'))*y+([^\\p{Alpha}']|('[\\p{Alpha}]+'))*")
                .replace(format.toPattern(), "")
        )
        return format
    }

    fun getDayOfMonth(date: Date): Int {
        val calendar = Calendar.getInstance()
        calendar.setTime(date)

        return calendar.get(Calendar.DAY_OF_MONTH)
    }

    fun formatRelativeDate(date: Date, context: Context?): String {
        val today = Calendar.getInstance()
        val yesterday = Calendar.getInstance()
        val dateCal = Calendar.getInstance()
        yesterday.add(Calendar.DAY_OF_YEAR, -1)
        dateCal.setTime(date)

        // Days match by year plus day-of-year. Yesterday was moved back with add, so on January 1
        // a date of the prior December 31 is still labelled yesterday.
        return if (today[Calendar.YEAR] == dateCal[Calendar.YEAR] && today[Calendar.DAY_OF_YEAR] == dateCal[Calendar.DAY_OF_YEAR]) {
            // Without a context, the English fallback is returned instead of the string resource.
            context?.let { ResourceProvider.getInstance(it).getString(R.string.today) } ?: "Today"
        } else if (yesterday[Calendar.YEAR] == dateCal[Calendar.YEAR] && yesterday[Calendar.DAY_OF_YEAR] == dateCal[Calendar.DAY_OF_YEAR]) {
            context?.let { ResourceProvider.getInstance(it).getString(R.string.yesterday) } ?: "Yesterday"
        } else if (today[Calendar.YEAR] == dateCal[Calendar.YEAR]) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val dateFormatWithoutYear = getDateFormatWithoutYear()
                dateFormatWithoutYear.format(date) ?: monthFormat.format(date)
            } else {
                monthFormat.format(date)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Only dates from other years reach this branch, e.g. "March 5, 2023" becomes
                // "march 5, 2023".
                DateFormat.getDateInstance(DateFormat.LONG, Locale.US).format(date).lowercase(Locale.getDefault())
            } else {
                dateFormat.format(date)
            }
        }
    }

    fun formatMonth(date: Date): String {
        return onlyMonthFormat.format(date)
    }

    fun formatTime(date: Date): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A short US time such as "3:07 PM" becomes "3:07 pm"; the pattern for older APIs pads
            // the hour, giving "03:07 pm".
            DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US).format(date).lowercase(Locale.getDefault())
        } else {
            SimpleDateFormat("hh:mm a", Locale.US).format(date).lowercase(Locale.getDefault())
        }
    }

    fun isSameWeek(date: Date?): Boolean {
        val today = Calendar.getInstance()
        val week = today[Calendar.WEEK_OF_YEAR]
        val year = weekYear(today)
        val calendar = Calendar.getInstance()
        calendar.setTime(date)
        val week1 = calendar[Calendar.WEEK_OF_YEAR]
        val year1 = weekYear(calendar)
        return week == week1 && year == year1
    }

    /**
     * WEEK_OF_YEAR can put late-December days in week 1 and early-January days in the last week of
     * the prior year, so the year is shifted to match; December 30 in week 1 counts as the next
     * year.
     */
    private fun weekYear(calendar: Calendar): Int {
        val week = calendar[Calendar.WEEK_OF_YEAR]
        val month = calendar[Calendar.MONTH]
        return when {
            week == 1 && month == Calendar.DECEMBER -> calendar[Calendar.YEAR] + 1
            week > 26 && month == Calendar.JANUARY -> calendar[Calendar.YEAR] - 1
            else -> calendar[Calendar.YEAR]
        }
    }

    /**
     * Each field is read through its own Calendar, so equality is judged in the default time zone.
     */
    fun isSameDay(date1: Date, date2: Date): Boolean {
        return getDayOfMonth(date1) == getDayOfMonth(date2) && getMonth(date1) == getMonth(date2) && getYear(
            date1
        ) == getYear(date2)
    }

    fun isSameMonth(date1: Date, date2: Date): Boolean {
        return getMonth(date1) == getMonth(date2) && getYear(
            date1
        ) == getYear(date2)
    }

    fun isSameYear(date1: Date, date2: Date): Boolean {
        return getYear(
            date1
        ) == getYear(date2)
    }

    fun getMonth(date: Date): Int {
        val calendar = Calendar.getInstance()
        calendar.setTime(date)
        return calendar.get(Calendar.MONTH)
    }

    fun getYear(date: Date): Int {
        val calendar = Calendar.getInstance()
        calendar.setTime(date)
        return calendar.get(Calendar.YEAR)
    }
}
