/*
 * Parses event timestamps from text and renders them as Russian-locale day, month and time in the
 * device's default zone.
 */
package com.school.events.ui

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

private val dateFormatter = DateTimeFormatter.ofPattern("dd MMM, HH:mm", Locale("ru", "RU"))

// Tries an ISO instant, then an offset date-time, then a local date-time in the system zone.
fun parseEventInstant(raw: String?): Instant? {
    if (raw.isNullOrBlank()) return null

    return runCatching { Instant.parse(raw) }
        .getOrNull()
        ?: runCatching { OffsetDateTime.parse(raw).toInstant() }
            .getOrNull()
        ?: runCatching {
            // Text without a zone is read as device local time, so one string can map to different
            // instants across devices.
            LocalDateTime.parse(raw, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                .atZone(ZoneId.systemDefault())
                .toInstant()
        }.getOrNull()
}

fun formatEventDateTime(raw: String?): String {
    // When parsing fails, non-null text is returned unchanged, even if blank; only null input
    // yields the fallback label.
    val instant = parseEventInstant(raw) ?: return raw ?: "Дата не указана"
    return instant
        .atZone(ZoneId.systemDefault())
        .format(dateFormatter)
}
