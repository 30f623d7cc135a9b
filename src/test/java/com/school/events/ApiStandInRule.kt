package com.school.events

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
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

/** Waits for a node with this text, as network results arrive off the main thread. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** The texts shown, in the order of the screen's tree. */
fun ComposeTestRule.shownTexts(): List<String> =
    onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }

/** Scrolls the screen's list to the node with this text and clicks it. */
fun ComposeTestRule.scrollToAndClick(text: String) {
    onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
    onNodeWithText(text).performClick()
}
