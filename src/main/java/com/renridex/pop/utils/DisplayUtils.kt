package com.renridex.pop.utils

import android.content.Context
import android.view.View

/**
 * Screen sizes in pixels, from the context's display metrics.
 */
object DisplayUtils {

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun screenWidth(context: Context): Int = getScreenWidth(context)

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getScreenCenterY(context: Context): Int = getScreenHeight(context) / 2

    /** The view's top edge on the screen. */
    fun getLocationY(view: View): Int {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location[1]
    }
}
