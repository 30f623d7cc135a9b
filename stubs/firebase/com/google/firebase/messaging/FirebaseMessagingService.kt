/*
 * Stand-in for Firebase Cloud Messaging's service base class: whoever delivers a token or a
 * message (FCM on a device, a test here) calls these callbacks directly.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
