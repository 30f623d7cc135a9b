package com.school.events.network

import android.content.Context
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Holds the API base URL (saved in the app's preferences) and the SchoolApi built for it.
 */
object ApiClient {
    private const val PREFS_NAME = "school_events_api"
    private const val KEY_BASE_URL = "base_url"
    private const val DEFAULT_BASE_URL = "http://10.0.2.2:8000/"

    private val json = Json { ignoreUnknownKeys = true }
    private val httpClient = OkHttpClient()

    @Volatile
    private var baseUrl = DEFAULT_BASE_URL

    @Volatile
    lateinit var api: SchoolApi
        private set

    fun initialize(context: Context) {
        val saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_BASE_URL, null)
        rebuild(saved ?: DEFAULT_BASE_URL)
    }

    fun currentBaseUrl(): String = baseUrl

    /**
     * Returns the applied URL (trimmed, ending in a slash) after saving it; text that is not an
     * http(s) URL with a host throws IllegalArgumentException and changes nothing.
     */
    fun updateBaseUrl(context: Context, text: String): String {
        val trimmed = text.trim()
        requireNotNull(trimmed.toHttpUrlOrNull()) { "Некорректный URL: нужен http(s)://host:port/" }
        val applied = if (trimmed.endsWith("/")) trimmed else "$trimmed/"
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_BASE_URL, applied)
            .apply()
        rebuild(applied)
        return applied
    }

    /** Relative media paths such as /media/a.png are resolved against the current base URL. */
    fun resolveMediaUrl(url: String?): String? {
        if (url.isNullOrBlank()) return url
        return baseUrl.toHttpUrl().resolve(url)?.toString() ?: url
    }

    private fun rebuild(url: String) {
        api = Retrofit.Builder()
            .baseUrl(url)
            .client(httpClient)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(SchoolApi::class.java)
        baseUrl = url
    }
}
