package com.renridex.pop.utils

import com.renridex.poplib.manager.POPAuthData
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PopFirebaseMessagingService: FirebaseMessagingService() {

    private fun saveDeviceToken(token: String) {
        // Saved on the IO dispatcher in GlobalScope, so the write is not tied to the service
        // lifecycle.
        GlobalScope.launch(Dispatchers.IO) {
            val authData = POPAuthData.sharedInstance
            authData.deviceToken = token
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
    }

    /**
     * Each new token replaces the stored one.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        saveDeviceToken(token)
    }
}
