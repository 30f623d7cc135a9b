/*
 * Stand-in for Firebase Cloud Messaging's message: data payload, optional notification payload
 * and message id, built by whoever delivers it.
 */
package com.google.firebase.messaging

class RemoteMessage(
    val data: Map<String, String> = emptyMap(),
    val notification: Notification? = null,
    val messageId: String? = null,
) {
    class Notification(val title: String?, val body: String?)
}
