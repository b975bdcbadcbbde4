/*
 * A Robolectric test that sign-up and feature events are recorded by Amplitude. It reads
 * Amplitude's local SQLite store directly, where events wait until they are uploaded. It
 * initialises analytics, sends an OTP event, a sign-up event and a feature switch. It then polls
 * the store until all three event types appear, and checks the country-code and feature
 * properties.
 */
package com.renridex.poplib.manager

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.server.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class POPAnalyticsManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Creating the backend first makes POPApiManager pick up its address, since the manager reads
     * it on first use.
     */
    init {
        // POPApiManager takes the server's address when first used.
        BackendServer.forApp()
    }

    /** The events Amplitude keeps, in the app's storage, until it sends them. */
    private fun amplitudeEvents(): List<JSONObject> {
        // Amplitude keeps its queue in a database named "com.amplitude.api" in the app's database
        // directory.
        val file = POPAnalyticsManager.getInstance(app).context.getDatabasePath("com.amplitude.api")
        // Before any event is logged the file may not exist, so an empty list lets awaitOnMain
        // keep polling.
        if (!file.exists()) return emptyList()
        return try {
            SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.rawQuery("select event from events", null).use { cursor ->
                    generateSequence { if (cursor.moveToNext()) JSONObject(cursor.getString(0)) else null }.toList()
                }
            }
        } catch (e: SQLiteException) {
            // Amplitude has not made its tables yet.
            emptyList()
        }
    }

    @Test
    fun theEventsOfTheSignUpAndOfAFeatureSwitchReachAnalytics() {
        POPSharedPreferencesManager.init(app)
        POPRealmManager.install(app)
        POPAdBlockManager.getInstance(app).initEngine()
        val analytics = POPAnalyticsManager.getInstance(app)
        analytics.initAnalytics(app)

        // The country code property is derived from the phone number: "+33612345615" yields "+33",
        // as asserted below.
        analytics.sendOnBoardingOtp("+33612345615", "", true)
        analytics.sendOnBoardingSignup()
        // fromBurgerMenu is passed as true so the switch is reported like one made from the menu;
        // the event carries the feature name "SEARCH".
        POPFeatureManager.getInstance(app).enableFeature(Feature.SEARCH, fromBurgerMenu = true)

        // Events are written in the background, so the store is polled until all three types are
        // present in any order.
        awaitOnMain {
            amplitudeEvents().map { it.getString("event_type") }.containsAll(listOf("OB OTP", "OB Signup", "Enable Feature"))
        }
        val events = amplitudeEvents()
        assertEquals("+33", events.first { it.getString("event_type") == "OB OTP" }
            .getJSONObject("event_properties").getString("Country Code"))
        assertEquals("SEARCH", events.first { it.getString("event_type") == "Enable Feature" }
            .getJSONObject("event_properties").getString("Feature"))
    }
}
