// Stands in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging):
// the type of a push message, which never arrives here.
package com.google.firebase.messaging;

public class RemoteMessage {
}
