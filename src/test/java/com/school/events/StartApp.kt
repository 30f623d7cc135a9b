package com.school.events

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start example (not part of the default test run): `mvn -B test -Dtest=StartApp`.
 * Does the host's part: the API stand-in on a free port with the sample data (or -Dapi.data),
 * the app's API URL setting pointed at it, MainActivity launched; then a picture and the texts
 * of each tab go to target/start/.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val api = ApiStandInRule(File(System.getProperty("api.data") ?: "stubs/data/sample.json"))
    private val rule = createAndroidComposeRule<MainActivity>(Dispatchers.Main)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(api).around(rule)

    @Test
    fun start() {
        for (tab in listOf("События", "Классы", "Настройки")) {
            rule.onNodeWithText(tab).performClick()
            rule.waitUntil(10_000) {
                rule.onAllNodesWithText("Загрузка", substring = true).fetchSemanticsNodes().isEmpty()
            }
            // Images are fetched once drawn at their size: draw, give them a moment, draw again.
            draw()
            repeat(20) {
                Thread.sleep(100)
                rule.mainClock.advanceTimeBy(100)
            }
            val bitmap = draw()
            val dir = File("target/start").apply { mkdirs() }
            File(dir, "$tab.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val texts = rule.shownTexts()
            File(dir, "$tab.txt").writeText(texts.joinToString("\n"))
            println("== $tab: ${File(dir, "$tab.png")}\n${texts.joinToString("\n")}")
        }
    }

    private fun draw(): Bitmap {
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        return bitmap
    }
}
