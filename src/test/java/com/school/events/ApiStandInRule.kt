package com.school.events

import androidx.test.core.app.ApplicationProvider
import com.school.events.network.ApiClient
import com.school.events.stub.SchoolApiStandIn
import org.junit.rules.ExternalResource
import java.io.File
import java.nio.file.Files

/**
 * Starts the API stand-in on a copy of the sample data and points the app's own API URL setting
 * at it, before the activity starts.
 */
class ApiStandInRule : ExternalResource() {
    lateinit var dataFile: File
    lateinit var server: SchoolApiStandIn

    public override fun before() {
        val dir = Files.createTempDirectory("school-api").toFile()
        File("stubs/data").copyRecursively(dir)
        dataFile = File(dir, "sample.json")
        server = SchoolApiStandIn(dataFile)
        ApiClient.updateBaseUrl(ApplicationProvider.getApplicationContext(), server.url)
    }

    public override fun after() = server.close()
}
