/*
 * Holds navigation route strings; eventDetails fills the placeholder, so "42" gives "event/42".
 */
package com.school.events.ui

object Routes {
    const val Events = "events"
    const val Classes = "classes"
    const val Settings = "settings"
    const val EventDetailsPattern = "event/{eventId}"

    fun eventDetails(eventId: String): String = "event/$eventId"
}
