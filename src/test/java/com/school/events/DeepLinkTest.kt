/*
 * Checks how MainActivity opens an event from a link, both at launch and through onNewIntent. The
 * compose rule is empty, so each test starts the activity itself. The rule chain starts the local
 * server before that and stops it after.
 */
package com.school.events

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private val api = ApiStandInRule()
    private val compose = createEmptyComposeRule(Dispatchers.Main)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(api).around(compose)

    /**
     * Builds a VIEW intent for a link, with an event_id extra that tests set to differ from, or
     * blank out, the id in the URI.
     */
    private fun link(uri: String, extra: String? = null) =
        Intent(Intent.ACTION_VIEW, Uri.parse(uri)).putExtra("event_id", extra)

    @Test
    fun launchLinkOpensTheEventAndExtraWinsOverTheUri() {
        // The URI names one event and the extra another; the details shown must be the extra's
        // event.
        val intent = link("school-events://event/science-day", "spring-fair")
            .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use {
            compose.waitForText("title=Весенняя ярмарка", substring = true)
            compose.onNodeWithText("Детали мероприятия").assertExists()
        }
    }

    @Test
    fun newIntentOpensTheEventAndOtherLinksOpenNothing() {
        // An https link is not one the app opens as an event, so the list stays on screen.
        val controller = Robolectric.buildActivity(MainActivity::class.java, link("https://event/spring-fair")).setup()
        compose.waitForText("Весенняя ярмарка")
        compose.onNodeWithText("Мероприятия").assertExists()
        // A blank extra does not override the URI, so here the link's own id decides which event
        // opens.
        controller.newIntent(link("school-events://event/science-day", extra = " "))
        compose.waitForText("title=День науки", substring = true)
    }
}
