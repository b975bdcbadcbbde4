/*
 * Builds and posts a notification saying that a contact has joined, on a high-importance channel
 * that is created first where the platform supports channels. Tapping it opens the home screen
 * with the contact id in the extras. If the contact has a direct room, the action is an inline
 * reply that is broadcast with the room and contact ids; otherwise the action opens the same
 * screen as a tap. Each contact has one notification id, so a repeat call replaces that contact's
 * notification.
 */
package com.renridex.pop.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat
import com.renridex.pop.R
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.model.realmPersisted.ContactR

class NotificationHelper {
    companion object {
        /**
         * Only API 26 and later have channels. Once a channel with this id exists, the system
         * keeps its sound and importance, so a later call with a different soundUri does not
         * change them.
         */
        fun createChannel(soundUri: Uri?, context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                val notificationChannel = NotificationChannel("wavechannel1", "Wave Channel", NotificationManager.IMPORTANCE_HIGH)
                notificationChannel.lightColor = Color.RED
                notificationChannel.enableLights(true)
                notificationChannel.description = "Wave Channel for notifications"
                notificationChannel.setSound(
                    soundUri, AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                )
                NotificationManagerCompat.from(context).createNotificationChannel(notificationChannel)
            }
        }

        fun showContactNotification(context: Context, contactId: String, contactName: String) {
            // Passing null means the channel has no sound if it is first created here.
            createChannel(null, context)
            val intent = Intent(context, HomeActivity::class.java).apply {
                putExtra("EXTRA_COMES_FROM_CONTACT_NOTIFICATION", true)
                putExtra("EXTRA_CONTACT_UID", contactId)
            }

            // The Intents match, since extras are ignored when matching, so with request code 0
            // every one of these notifications shares one PendingIntent. FLAG_UPDATE_CURRENT gives
            // it the extras of the latest call; Android 12 requires saying whether it is mutable.
            val pendingIntent: PendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // A reply typed in the notification goes to the contact's direct room, when there is one.
            val roomUid = ContactR.findInDb(contactId, POPRealmManager.getRealm())
                ?.let { POPRoomManager.getInstance(context).getRoom(it)?.uid }
            val notification = NotificationCompat.Builder(context, "wavechannel1").apply {
                // These defaults and the priority only take effect below API 26; from then on the
                // channel's settings apply.
                setDefaults(NotificationCompat.DEFAULT_LIGHTS or NotificationCompat.DEFAULT_VIBRATE)
                setSmallIcon(R.drawable.ic_push_notif)
                setContentTitle(contactName)
                setContentText("$contactName has joined WebChat!")
                color = ContextCompat.getColor(context, R.color.main_purple)
                priority = NotificationCompat.PRIORITY_HIGH
                setContentIntent(pendingIntent)
                // With no room there is nowhere to send a reply, so the action reuses the tap
                // intent.
                if (roomUid == null) {
                    addAction(
                        2131233181,
                        "SEND A MESSAGE",
                        pendingIntent
                    )
                } else {
                    val replyIntent = Intent(context, NotificationBroadcastReceiver::class.java).apply {
                        putExtra("EXTRA_ROOM_UID", roomUid)
                        putExtra("EXTRA_CONTACT_UID", contactId)
                    }
                    // The system writes the typed text into this intent, so from Android 12 on it
                    // must be mutable.
                    val mutable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
                    // Using contactId.hashCode() as the request code gives each contact its own
                    // PendingIntent. That way FLAG_UPDATE_CURRENT does not overwrite another
                    // contact's room and contact ids, unless two ids share a hash.
                    val replyPendingIntent = PendingIntent.getBroadcast(
                        context, contactId.hashCode(), replyIntent, PendingIntent.FLAG_UPDATE_CURRENT or mutable
                    )
                    // The typed text is added to the broadcast's remote input results under
                    // "key_text_reply".
                    addAction(
                        NotificationCompat.Action.Builder(2131233181, "SEND A MESSAGE", replyPendingIntent)
                            .addRemoteInput(RemoteInput.Builder("key_text_reply").setLabel("SEND A MESSAGE").build())
                            .build()
                    )
                }
            }


            // This uses the same hash as the reply intent, so a new notification for a contact
            // replaces that contact's earlier one instead of stacking beside it.
            NotificationManagerCompat.from(context).notify(
                contactId.hashCode(),
                notification.build()
            )
        }
    }
}
