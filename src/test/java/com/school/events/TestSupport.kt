package com.school.events

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.school.events.network.ApiClient
import com.school.events.stub.SchoolApiStandIn
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

/**
 * Starts the API stand-in on a copy of the data file's folder (the sample data by default) and
 * points the app's own API URL setting at it, before the activity starts.
 */
class ApiStandInRule(private val data: File = File("stubs/data/sample.json")) : ExternalResource() {
    lateinit var dataFile: File
    lateinit var server: SchoolApiStandIn

    public override fun before() {
        val dir = Files.createTempDirectory("school-api").toFile()
        data.absoluteFile.parentFile.copyRecursively(dir)
        dataFile = File(dir, data.name)
        server = SchoolApiStandIn(dataFile)
        ApiClient.updateBaseUrl(ApplicationProvider.getApplicationContext(), server.url)
    }

    public override fun after() = server.close()
}

/**
 * MainActivity, started as Android starts it, against the API stand-in. The app's coroutines run
 * on the main thread as on a device: the rule's default dispatcher would resume them on OkHttp's
 * threads.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val api = ApiStandInRule()
    protected val compose = createAndroidComposeRule<MainActivity>(Dispatchers.Main)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(api).around(compose)
}

/** Waits for a node with this text, as network results arrive off the main thread. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = try {
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
} catch (e: ComposeTimeoutException) {
    throw AssertionError("'$text' is not shown; shown: ${shownTexts()}", e)
}

/** The texts shown, in the order of the screen's tree. */
fun ComposeTestRule.shownTexts(): List<String> =
    onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }

/** Scrolls the screen's list to the node with this text and clicks it. */
fun ComposeTestRule.scrollToAndClick(text: String) {
    onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
    onNodeWithText(text).performClick()
}
