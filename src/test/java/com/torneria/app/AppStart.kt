package com.torneria.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import android.content.Context
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torneria.stubs.CoachStandIn
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * README's start command (`mvn -q test -Dtest=AppStart`): starts the coach stand-in on 127.0.0.1 and
 * points the app at it, launches MainActivity under Robolectric,
 * clicks the texts given in -Dclicks (comma-separated, in order), prints the texts that its screen
 * shows and writes target/screenshot.png. Surefire's default run leaves it out by its name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1800dp")
class AppStart {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        val context: Context = ApplicationProvider.getApplicationContext()
        val coach = CoachStandIn()
        println("coach stand-in: ${coach.url}")
        context.getSharedPreferences("adaptive_fitness_sync", Context.MODE_PRIVATE).edit()
            .putString("coach_base_url", coach.url).commit()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            System.getProperty("clicks").orEmpty().split(',').filter { it.isNotBlank() }.forEach { text ->
                rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
                rule.onNodeWithText(text).performClick()
                rule.waitForIdle()
            }
            // Lets a coach request that the last click started come back.
            Thread.sleep(1000)
            rule.waitForIdle()
            screenTexts().forEach { println("screen: $it") }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screenshot: target/screenshot.png")
            }
        }
        coach.close()
    }

    private fun screenTexts(): List<String> = buildList {
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { add(it.text) }
            node.children.forEach(::walk)
        }
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
    }
}
