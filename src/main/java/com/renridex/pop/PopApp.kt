/*
 * Initialises the process-wide services in a fixed order when the app process is created, timing
 * most steps with their own Firebase Performance trace, then registers MyLifeCycle on the process
 * lifecycle. Shared preferences and Realm come before the later steps that read them, and the
 * observer is added last.
 */
package com.renridex.pop

import android.app.Application
import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.renridex.poplib.helpers.FileUtils
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.manager.POPAdBlockManager
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPBrowserTabManager
import com.renridex.poplib.manager.POPFeatureManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPShortcutsManager
import com.renridex.poplib.manager.POPTutorialManager
import com.renridex.poplib.manager.POPVariationManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.raizlabs.android.dbflow.config.FlowLog
import com.raizlabs.android.dbflow.config.FlowManager

import io.realm.Realm

class PopApp : Application() {
    override fun onCreate() {
        // Started with the static helper, which begins timing at once; it spans the whole of
        // onCreate and is stopped only at its end.
        val traceApplication: Trace = FirebasePerformance.startTrace("onCreate|PopApp")
        super.onCreate()

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // Init storage directories
        applicationContext.getDir("pop", Context.MODE_PRIVATE)


        // Each sub-trace is created, started and stopped around one init call, so its duration
        // covers just that step.
        val traceSharedPrefInit: Trace = FirebasePerformance.getInstance().newTrace("init|SharedPreferences|PopApp")
        traceSharedPrefInit.start()
        // Kept in a local because its clearAllTabsOnExit flag is read further down.
        val pmanager = POPSharedPreferencesManager
        pmanager.init(applicationContext)
        traceSharedPrefInit.stop()


        // REALM Database
        val traceRealmDatabase: Trace = FirebasePerformance.getInstance().newTrace("init|Realm|PopApp")
        traceRealmDatabase.start()
        // Realm must be installed here before the tab-clearing transaction below uses
        // POPRealmManager.realm.
        POPRealmManager.install(applicationContext)
        traceRealmDatabase.stop()

        val traceFlowDatabaseInit: Trace = FirebasePerformance.getInstance().newTrace("init|Flow|PopApp")
        traceFlowDatabaseInit.start()
        FlowManager.init(applicationContext)
        // Only error-level DBFlow log messages are kept.
        FlowLog.setMinimumLoggingLevel(FlowLog.Level.E)
        traceFlowDatabaseInit.stop()

        // Preparing file manager
        val traceFileUtils: Trace = FirebasePerformance.getInstance().newTrace("init|FileUtils|PopApp")
        traceFileUtils.start()
        FileUtils.getInstance(applicationContext)
        traceFileUtils.stop()

        // install ImageLoader
        val traceImageLoader: Trace = FirebasePerformance.getInstance().newTrace("init|ImageLoader|PopApp")
        traceImageLoader.start()
        ImageLoader.init(applicationContext)
        traceImageLoader.stop()


        // BROWSER : AdBlockEngine
        val traceAdblockInit: Trace = FirebasePerformance.getInstance().newTrace("init|AdBlock|PopApp")
        traceAdblockInit.start()
        POPAdBlockManager.getInstance(applicationContext).initEngine()
        traceAdblockInit.stop()

        // ANALYTICS
        val traceAnalyticsInit: Trace = FirebasePerformance.getInstance().newTrace("init|Analytics|PopApp")
        traceAnalyticsInit.start()
        POPAnalyticsManager.getInstance(applicationContext).initAnalytics(this)
        traceAnalyticsInit.stop()

        // CLEAR SHORTCUTS
        val traceShortcutsInit: Trace = FirebasePerformance.getInstance().newTrace("init|Shortcuts|PopApp")
        traceShortcutsInit.start()
        POPShortcutsManager.getInstance(applicationContext).clearShortcuts()
        traceShortcutsInit.stop()

        POPVariationManager.getInstance(applicationContext).initVariation()

        POPFeatureManager.getInstance(applicationContext).start()

        // TUTORIALS
        val tutoManager = POPTutorialManager.getInstance(applicationContext)
        val authMgr = POPAuthManager.getInstance(applicationContext)
        // The browse tutorial steps are enabled only for a connected user and only if they don't
        // already exist, so later launches don't enable them again.
        if (authMgr.isConnected()) {
            if (!tutoManager.existStepsBrowse()) {
                tutoManager.enableStepsBrowse()
            }
        }

        // The flag is read at process start, so tabs left from the previous run are removed now,
        // inside one Realm transaction that passes its Realm instance to removeAllTabs.
        if (pmanager.clearAllTabsOnExit)
            POPRealmManager.realm.executeTransaction(object : Realm.Transaction {
                override fun execute(r: Realm) {
                    val browerTabManager = POPBrowserTabManager.getInstance(applicationContext)
                    browerTabManager.removeAllTabs(r)
                }
            })

        // LAST Lifecycle
        val appLifecycleOwner: LifecycleOwner = ProcessLifecycleOwner.get()
        val appLifecycle: Lifecycle = appLifecycleOwner.lifecycle
        // Observes the whole app process rather than one activity, so ON_START and ON_STOP fire
        // when the app as a whole enters or leaves the foreground.
        appLifecycle.addObserver(MyLifeCycle(applicationContext))


        traceApplication.stop()
    }

    /**
     * Android calls onTerminate only in emulated process environments, so on real devices the
     * Realm is not closed through this path.
     */
    override fun onTerminate() {
        super.onTerminate()
        POPRealmManager.closeRealm()
    }
}
