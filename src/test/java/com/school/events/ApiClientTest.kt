/*
 * Checks ApiClient under Robolectric with real shared preferences: which base URLs updateBaseUrl
 * accepts, how it normalises them, that the saved URL survives initialize, and how resolveMediaUrl
 * treats null, relative and absolute media paths.
 */
package com.school.events

import androidx.test.core.app.ApplicationProvider
import com.school.events.network.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val context = ApplicationProvider.getApplicationContext<SchoolEventsApplication>()

    @Test
    fun baseUrlMustBeHttpWithAHostAndGetsATrailingSlash() {
        // The three inputs fail for different reasons: a non-http scheme, no host, and no scheme
        // at all.
        for (bad in listOf("ftp://127.0.0.1/", "http://", "127.0.0.1:8000")) {
            assertThrows(IllegalArgumentException::class.java) { ApiClient.updateBaseUrl(context, bad) }
        }
        assertEquals("https://127.0.0.1:8443/api/", ApiClient.updateBaseUrl(context, "https://127.0.0.1:8443/api"))
        // initialize rereads the preferences, so this shows the URL was saved, not only held in
        // memory.
        ApiClient.initialize(context)
        assertEquals("https://127.0.0.1:8443/api/", ApiClient.currentBaseUrl())
    }

    @Test
    fun mediaUrlsResolveAgainstTheBaseUrlUnlessAbsolute() {
        ApiClient.updateBaseUrl(context, "http://127.0.0.1:8000/api/")
        assertNull(ApiClient.resolveMediaUrl(null))
        // The leading slash makes the path replace the base's /api/ segment.
        assertEquals("http://127.0.0.1:8000/media/a.png", ApiClient.resolveMediaUrl("/media/a.png"))
        assertEquals("http://127.0.0.1:9000/b.png", ApiClient.resolveMediaUrl("http://127.0.0.1:9000/b.png"))
    }
}
