/*
 * Tells whether the active network is connected; no connectivity service or no active network
 * counts as offline.
 */
package com.renridex.poplib.manager

import android.content.Context
import android.net.ConnectivityManager

object POPReachabilityManager {
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }
}
