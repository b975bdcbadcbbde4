/*
 * Firebase messaging service that acts only on token refreshes and ignores incoming messages. A
 * new token is stored in the shared POPAuthData on an IO coroutine. It is sent to the server at
 * once only when the auth manager reports a connection.
 */
package com.renridex.pop.utils

import com.renridex.poplib.manager.POPAuthData
import com.renridex.poplib.manager.POPAuthManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PopFirebaseMessagingService: FirebaseMessagingService() {

    private fun saveDeviceToken(token: String) {
        // GlobalScope is not tied to the service's lifecycle, so the save is not cancelled with
        // it.
        GlobalScope.launch(Dispatchers.IO) {
            val authData = POPAuthData.sharedInstance
            authData.deviceToken = token
            // A signed-in user's server gets the new token now; otherwise the next login sends it.
            val authManager = POPAuthManager.getInstance(applicationContext)
            if (authManager.isConnected()) {
                authManager.sendDeviceToken()
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        saveDeviceToken(token)
    }
}
