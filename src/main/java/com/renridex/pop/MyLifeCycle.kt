/*
 * Ties the app's foreground and background moves to analytics, app-lock and session upload. On
 * start it resets the analytics start time, listens for connectivity and clears shown
 * notifications. On stop it sends session time, stops listening and records the app-lock time.
 */
package com.renridex.pop

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.renridex.pop.utils.NetworkConnectivityMonitor
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPAppLockManager
import com.renridex.poplib.manager.POPSessionManager
import androidx.core.app.NotificationManagerCompat

internal class MyLifeCycle(private val context: Context) : LifecycleObserver, NetworkConnectivityMonitor.ConnectivityListener {
    private val monitor: NetworkConnectivityMonitor

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun logStart() {
        POPAnalyticsManager.getInstance(context).resetAppStartTime()
        // Registered only between start and stop, so unsent sessions are rescanned on network
        // availability only while the app is in the foreground.
        monitor.register()


        NotificationManagerCompat.from(context).cancelAll()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun logStop() {
        POPAnalyticsManager.getInstance(context).sendSessionTime()
        monitor.unregister()

        POPAppLockManager.getInstance(context).updateTime()
    }

    init {
        monitor = NetworkConnectivityMonitor(context, this)
    }

    override fun onNetworkAvailable() {
        POPSessionManager.getInstance(context).scanForNotSentSessionsAndSendIt()
    }
}
