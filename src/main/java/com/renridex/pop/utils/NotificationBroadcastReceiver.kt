/*
 * Handles an inline reply from a message notification. It reads the room uid and the typed text,
 * dismisses the notification, then sends the reply through ReplyTask in an asynchronous Realm
 * transaction.
 */
package com.renridex.pop.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import io.realm.Realm

class NotificationBroadcastReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if(context==null) {
            return
        }

        // A missing room uid, remote-input bundle or reply text ends the call before anything is
        // cancelled.
        val roomUid = intent?.getStringExtra("EXTRA_ROOM_UID") ?: return
        val remoteInput = RemoteInput.getResultsFromIntent(intent) ?: return
        val replyText = remoteInput.getString("key_text_reply") ?: return

        // The notification was posted under the contact uid's hashCode (NotificationHelper), or
        // else the room uid's.
        NotificationManagerCompat.from(context).cancel((intent.getStringExtra("EXTRA_CONTACT_UID") ?: roomUid).hashCode())
        val realm = Realm.getDefaultInstance()
        // The Realm instance is closed in both the success and the error callback.
        realm.executeTransactionAsync(ReplyTask(roomUid, context, replyText), { realm.close() }, { realm.close() })
    }
}
