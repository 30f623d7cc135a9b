/*
 * Turns an incoming intent into an event id and hands it to the Compose app as state. onCreate
 * reads the launching intent and onNewIntent reads later ones. The app clears the id through
 * onDeepLinkConsumed once it has acted on it.
 */
package com.school.events

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.school.events.ui.SchoolEventsApp
import com.school.events.ui.theme.SchoolEventsTheme

class MainActivity : ComponentActivity() {

    /**
     * Compose state, so each assignment recomposes SchoolEventsApp with the new id or null.
     */
    private var deepLinkEventId by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity keeps its intent, whose link was already opened.
        if (savedInstanceState == null) deepLinkEventId = extractEventId(intent)

        setContent {
            SchoolEventsTheme {
                SchoolEventsApp(
                    deepLinkEventId = deepLinkEventId,
                    onDeepLinkConsumed = { deepLinkEventId = null },
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores this intent so that later reads of intent see it instead of the launching one.
        setIntent(intent)
        deepLinkEventId = extractEventId(intent)
    }

    private fun extractEventId(intent: Intent?): String? {
        if (intent == null) return null

        // A non-blank event_id extra takes priority over the URI; a blank one falls through to it.
        intent.getStringExtra("event_id")?.let { existing ->
            if (existing.isNotBlank()) return existing
        }

        val uri = intent.data ?: return null
        if (uri.scheme != "school-events" || uri.host != "event") return null
        return uri.lastPathSegment?.takeIf { it.isNotBlank() }
    }
}
