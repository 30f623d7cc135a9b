/*
 * Runs once per process before any activity. It sets up Firebase, then the shared API client, then
 * the notification channel.
 */
package com.school.events

import android.app.Application
import android.util.Log
import com.google.firebase.FirebaseApp
import com.school.events.network.ApiClient
import com.school.events.push.PushNotifications

class SchoolEventsApplication : Application() {

    companion object {
        private const val LOG_TAG = "SchoolEventsAppInit"
    }

    override fun onCreate() {
        super.onCreate()

        // A null result means Firebase found no options; startup continues and only logs a
        // warning.
        if (FirebaseApp.initializeApp(this) == null) {
            Log.w(
                LOG_TAG,
                "FirebaseApp is not initialized. Check google-services.json in app module.",
            )
        }
        ApiClient.initialize(this)
        PushNotifications.createChannel(this)
    }
}
