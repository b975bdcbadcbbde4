/*
 * A Robolectric test that Firebase's new-token callback reaches both the local auth data and the
 * server. It installs the preferences, Realm and the ad-block engine, then signs in a phone number
 * through the signIn helper. After that it starts the real service and calls onNewToken directly.
 * Finally it pumps the main looper until BackendServer reports the token for that number.
 */
package com.renridex.pop.utils

import android.app.Application
import com.renridex.pop.signIn
import com.renridex.poplib.manager.POPAdBlockManager
import com.renridex.poplib.manager.POPAuthData
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.awaitOnMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.server.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PopFirebaseMessagingServiceTest {
    private val server = BackendServer.forApp()
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aNewPushTokenIsStoredAndSentToTheServer() {
        // These three setups come before signIn, as in the other manager tests, because signing in
        // uses the preferences, the Realm store and the ad-block engine.
        POPSharedPreferencesManager.init(app)
        POPRealmManager.install(app)
        POPAdBlockManager.getInstance(app).initEngine()
        signIn(app, server, "+33612345680")

        // What Firebase Messaging does when it hands the app a new token.
        Robolectric.buildService(PopFirebaseMessagingService::class.java).create().get().onNewToken("push-token-2")

        // The upload runs in the background and reports on the main thread, so awaitOnMain idles
        // the main looper, for up to 20 seconds, until the server has the new token.
        awaitOnMain { server.pushToken("+33612345680") == "push-token-2" }
        assertEquals("push-token-2", POPAuthData.sharedInstance.deviceToken)
    }
}
