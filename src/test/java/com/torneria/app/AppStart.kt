/*
 * Runs the real app against local servers as a demo rather than a check: nothing is asserted and
 * everything is printed. It stores the session and server URLs, launches MainActivity, fires the
 * network callbacks that WorkManager waits on, and polls the sync status until it leaves pending
 * or syncing. It then replays the requested clicks and dumps the screen. The network is reported
 * up before the status is polled, because the sync cannot leave pending without it.
 */
package com.torneria.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED
import android.net.NetworkCapabilities.NET_CAPABILITY_TRUSTED
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED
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
import com.torneria.app.data.SyncStatusStore
import com.torneria.stubs.CoachStandIn
import com.torneria.stubs.SignInStandIn
import com.torneria.stubs.SyncStandIn
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * README's start command (`mvn -q test -Dtest=AppStart`): starts the coach and sync stand-ins on
 * 127.0.0.1, signs an account in through the sign-in stand-in and points the app at them, launches
 * MainActivity under Robolectric, prints the status that the sync it starts reached, clicks the texts
 * given in -Dclicks (comma-separated, in order), prints the texts that its screen shows and writes
 * target/screenshot.png. Surefire's default run leaves it out by its name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1800dp")
class AppStart {
    /**
     * An empty compose rule starts no activity of its own; ActivityScenario launches MainActivity
     * and the rule attaches to its composition.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        val context: Context = ApplicationProvider.getApplicationContext()
        val coach = CoachStandIn()
        val signIn = SignInStandIn()
        val sync = SyncStandIn(signIn)
        println("coach stand-in: ${coach.url}\nsync stand-in: ${sync.url}")
        signIn.signIn(context, "start-account")
        // commit writes synchronously, so both URLs are stored before the launch below; apply
        // could still be writing.
        context.getSharedPreferences("adaptive_fitness_sync", Context.MODE_PRIVATE).edit()
            .putString("coach_base_url", coach.url).putString("sync_base_url", sync.url).commit()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // Robolectric's connectivity service never tells listeners that its network is up, so
            // WorkManager would wait forever for the sync's network constraint: tell them, as a device does.
            rule.waitForIdle()
            // The loop below reaches only the callbacks registered by now, which is why the first
            // waitForIdle comes before it.
            val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
            val capabilities = ShadowNetworkCapabilities.newInstance()
            listOf(NET_CAPABILITY_INTERNET, NET_CAPABILITY_TRUSTED, NET_CAPABILITY_VALIDATED, NET_CAPABILITY_NOT_VCN_MANAGED)
                .forEach { shadowOf(capabilities).addCapability(it) }
            shadowOf(connectivity).networkCallbacks.forEach {
                // activeNetwork!! relies on Robolectric reporting a default active network. The
                // blocked-status call tells each listener that this network is not blocked.
                it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities)
                it.onBlockedStatusChanged(connectivity.activeNetwork!!, false)
            }
            val status = SyncStatusStore(context)
            // The wait is capped at 20 seconds. If the sync never leaves pending or syncing, the
            // loop stops and the stuck state is printed.
            val deadline = System.currentTimeMillis() + 20_000
            while (status.state() in setOf("pending", "syncing") && System.currentTimeMillis() < deadline) {
                Thread.sleep(100)
                rule.waitForIdle()
            }
            println("sync status: ${status.state()}")
            // For -Dclicks="Start workout,Home" this gives two clicks in that order. Without the
            // property, orEmpty gives "", which splits into one blank item that the filter drops,
            // so nothing is clicked. Each text is waited for up to ten seconds, and the click
            // needs exactly one node showing it.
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
                // The bitmap matches the decor view's pixel size, so the tall w411dp-h1800dp
                // configuration lets a long screen be captured whole.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screenshot: target/screenshot.png")
            }
        }
        coach.close()
        sync.close()
    }

    /**
     * Walks the unmerged semantics tree depth-first, so each Text node is listed on its own, in
     * tree order, rather than merged into the clickable parent that holds it.
     */
    private fun screenTexts(): List<String> = buildList {
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { add(it.text) }
            node.children.forEach(::walk)
        }
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
    }
}
