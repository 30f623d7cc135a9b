/*
 * Stand-in for Firebase's app registry. Real Firebase needs Google Play services and a project's
 * google-services.json, neither of which exists here; this keeps the application context so the
 * messaging stand-in can work on the device alone.
 */
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val context: Context) {
    companion object {
        @Volatile
        private var defaultApp: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? =
            FirebaseApp(context.applicationContext).also { defaultApp = it }

        @JvmStatic
        fun getInstance(): FirebaseApp = defaultApp
            ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process")
    }
}
