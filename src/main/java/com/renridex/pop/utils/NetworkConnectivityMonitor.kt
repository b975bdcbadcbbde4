/*
 * Forwards each network that becomes available to a listener. This works through one callback that
 * stays registered with the system connectivity service from register until unregister.
 */
package com.renridex.pop.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest

class NetworkConnectivityMonitor(context: Context, listener: ConnectivityListener) {
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val callback = ConnectivityCallback(listener)

    private val request: NetworkRequest = NetworkRequest.Builder()
        .build()

    private class ConnectivityCallback(
        private val listener: ConnectivityListener
    ) : ConnectivityManager.NetworkCallback() {

        // Runs once for each network that comes up, so the listener can fire several times, for
        // example once for Wi-Fi and once for mobile data.
        override fun onAvailable(network: Network) {
            listener.onNetworkAvailable()
        }
    }

    interface ConnectivityListener {
        fun onNetworkAvailable()
    }

    /**
     * Both calls use the same callback object, so pair each register with exactly one unregister;
     * the system rejects registering the same callback twice.
     */
    fun register() {
        connectivityManager.registerNetworkCallback(request, callback)
    }

    fun unregister() {
        connectivityManager.unregisterNetworkCallback(callback)
    }
}
