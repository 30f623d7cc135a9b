/*
 * Retrofit interface that declares the backend endpoints as suspend functions; each call returns
 * the decoded response body or throws when the request fails.
 */
package com.school.events.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SchoolApi {

    @GET("health")
    suspend fun getHealth(): HealthDto

    @GET("system/info")
    suspend fun getSystemInfo(): SystemInfoDto

    // limit als Parameter, Standard 20
    @GET("classes/public/top")
    suspend fun getTopClasses(
        @Query("limit") limit: Int = 20
    ): List<ClassItemDto>

    /**
     * Called with no arguments, this sends from=now and limit=20 as query parameters.
     */
    @GET("events")
    suspend fun getUpcomingEvents(
        @Query("from") from: String = "now",
        @Query("limit") limit: Int = 20
    ): List<EventListItemDto>

    /**
     * eventId fills the {id} path segment, so the id abc requests events/abc.
     */
    @GET("events/{id}")
    suspend fun getEventDetails(
        @Path("id") eventId: String
    ): EventDetailDto
    
    /**
     * payload is sent as the POST request body.
     */
    @POST("devices/register")
    suspend fun registerDevice(
        @Body payload: DeviceRegisterRequest
    ): DeviceRegisterResponse
}
