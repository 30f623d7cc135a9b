/*
 * Wraps SchoolApi calls for the UI. Event results have their media URLs passed through
 * ApiClient.resolveMediaUrl before they are returned, and the other calls pass results through
 * unchanged.
 */
package com.school.events.data

import com.school.events.network.ApiClient
import com.school.events.network.ClassItemDto
import com.school.events.network.DeviceRegisterRequest
import com.school.events.network.EventBlockDto
import com.school.events.network.EventDetailDto
import com.school.events.network.EventListItemDto
import com.school.events.network.HealthDto
import com.school.events.network.SchoolApi
import com.school.events.network.SystemInfoDto

class EventsRepository(
    private val apiProvider: () -> SchoolApi,
) {
    constructor(api: SchoolApi) : this(apiProvider = { api })
    /**
     * Reads ApiClient.api lazily, so the repository uses whatever the client holds at call time,
     * not at construction.
     */
    constructor() : this(apiProvider = { ApiClient.api })

    /**
     * Calls the provider on every access rather than caching the result.
     */
    private val api: SchoolApi
        get() = apiProvider()

    suspend fun getUpcomingEvents(): List<EventListItemDto> = api.getUpcomingEvents().map { event ->
        event.copy(banner_image_url = ApiClient.resolveMediaUrl(event.banner_image_url))
    }

    suspend fun getTopClasses(limit: Int = 20): List<ClassItemDto> = api.getTopClasses(limit)

    suspend fun getEventDetails(eventId: String): EventDetailDto {
        val event = api.getEventDetails(eventId)
        // Resolves the banner URL, and the URL of each block whose type is "image". Blocks of
        // other types are returned as they are.
        return event.copy(
            banner_image_url = ApiClient.resolveMediaUrl(event.banner_image_url),
            blocks = event.blocks.map { block ->
                if (block.type == "image") {
                    block.copy(image_url = ApiClient.resolveMediaUrl(block.image_url))
                } else {
                    block
                }
            },
        )
    }

    suspend fun getHealth(): HealthDto = api.getHealth()

    suspend fun getSystemInfo(): SystemInfoDto = api.getSystemInfo()

    suspend fun registerDeviceToken(token: String) {
        // Wraps the raw token in the request body that the API expects.
        api.registerDevice(DeviceRegisterRequest(token))
    }
}
