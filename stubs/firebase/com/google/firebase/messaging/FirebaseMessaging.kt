/*
 * Stand-in for Firebase Cloud Messaging's client: no Google Play services here, so the token is
 * made on the device and kept in its preferences (the same for the whole install), and topic
 * subscriptions are recorded there too. It sends and receives nothing.
 */
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseMessaging private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)

    val token: Task<String>
        get() = synchronized(this) {
            val saved = prefs.getString("token", null)
            val token = saved ?: UUID.randomUUID().toString().replace("-", "")
            if (saved == null) prefs.edit().putString("token", token).apply()
            Tasks.forResult(token)
        }

    fun subscribeToTopic(topic: String): Task<Void> = synchronized(this) {
        val topics = prefs.getStringSet("topics", emptySet()).orEmpty() + topic
        prefs.edit().putStringSet("topics", topics).apply()
        Tasks.forResult(null)
    }

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseMessaging = FirebaseMessaging(FirebaseApp.getInstance().context)
    }
}
