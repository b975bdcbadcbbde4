/*
 * Converts dp to pixels using the display metrics and sets a view's margins or padding. Only the
 * sides given a non-null value change; the others keep their current values.
 */
package com.renridex.pop.utils

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

fun Context.dpToPx(dp: Float): Int {
    // The result is truncated, not rounded: 1.5 dp at density 2.625 is 3.9375 px, which becomes 3.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
}

fun View.dpToPx(dp: Float): Int = context.dpToPx(dp)

// The same as Context.dpToPx, called as dpToPx(context, dp); its JVM name keeps the two apart.
@JvmName("dpToPxFor")
fun dpToPx(context: Context, dp: Float): Int = context.dpToPx(dp)

fun View.setMargins(
    left: Float? = null,
    top: Float? = null,
    right: Float? = null,
    bottom: Float? = null
) {
    DisplayUtils.run {
        // Margins exist only in MarginLayoutParams; with any other params, or none, the call does
        // nothing.
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            val p = layoutParams as ViewGroup.MarginLayoutParams
            left?.run { p.leftMargin = dpToPx(this) }
            top?.run { p.topMargin = dpToPx(this) }
            right?.run { p.rightMargin = dpToPx(this) }
            bottom?.run { p.bottomMargin = dpToPx(this) }
        }
    }
}

fun View.setMarginsPx(
    left: Float? = null,
    top: Float? = null,
    right: Float? = null,
    bottom: Float? = null
) {
    DisplayUtils.run {
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            val p = layoutParams as ViewGroup.MarginLayoutParams
            // These values are already in pixels and are truncated toward zero, so 12.9 becomes
            // 12.
            left?.run { p.leftMargin = left.toInt() }
            top?.run { p.topMargin = top.toInt() }
            right?.run { p.rightMargin = right.toInt() }
            bottom?.run { p.bottomMargin = bottom.toInt() }
        }
    }
}

/**
 * Each given value is truncated to whole pixels by dpToPx.
 */
fun View.setPaddingDp(
    l: Float? = null,
    t: Float? = null,
    r: Float? = null,
    b: Float? = null
) {
    // Only the given values are in dp; the current paddings are already in px
    setPadding(
        l?.let { dpToPx(it) } ?: paddingLeft,
        t?.let { dpToPx(it) } ?: paddingTop,
        r?.let { dpToPx(it) } ?: paddingRight,
        b?.let { dpToPx(it) } ?: paddingBottom
    )
}

/**
 * Null sides keep their current padding, so setPaddingPx(t = 8) changes only the top, to 8 px.
 */
fun View.setPaddingPx(
    l: Int? = null,
    t: Int? = null,
    r: Int? = null,
    b: Int? = null
) {
    setPadding(
        l ?: paddingLeft,
        t ?: paddingTop,
        r ?: paddingRight,
        b ?: paddingBottom
    )
}
