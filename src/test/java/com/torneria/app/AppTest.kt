package com.torneria.app

import android.app.Notification
import android.app.NotificationManager
import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import androidx.core.view.children
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertAll
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torneria.app.data.SyncStatusStore
import com.torneria.stubs.CoachStandIn
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class AppTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun prefs(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** Starts the app as its launcher does, after saving a coach URL and a profile named [name]. */
    private fun launch(coachUrl: String? = null, name: String? = null, goal: String = "Get stronger"): ActivityScenario<MainActivity> {
        // Each key is written only when its argument is non-null. launch() with no arguments
        // therefore leaves no coach URL and no profile, which is what the onboarding tests start
        // from.
        coachUrl?.let { prefs("adaptive_fitness_sync").edit().putString("coach_base_url", it).commit() }
        name?.let {
            prefs("adaptive_fitness").edit().putString("name", it).putString("goal", goal)
                .putString("days", "4 days").putString("setting", "Home gym").commit()
        }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()
    /**
     * Polls for up to ten seconds for any node with the text, for screens that are filled by a
     * network answer; it throws on timeout.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun firstStartOpensOnboarding() {
        launch().use {
            shows("Setup 1 of 4")
            shows("What should we call you?")
            assertEquals("pending", SyncStatusStore(context).state())
        }
    }

    @Test fun onboardingSavesTheProfileAndOpensHome() {
        launch().use {
            rule.onNode(hasSetTextAction()).performTextInput("Bea")
            // The name, goal and days steps each end with Next. Back then returns from the setting
            // step to the days question, which is checked before Next leads on to the setting and
            // Start.
            click("Next"); click("Get stronger"); click("Next"); click("4 days"); click("Next")
            click("Back"); shows("How often will you train?"); click("Next")
            click("Home gym"); click("Start")
            shows("Hi Bea"); shows("Get stronger • 4 days at Home gym")
            val saved = prefs("adaptive_fitness")
            assertEquals(listOf("Bea", "Get stronger", "4 days", "Home gym"), listOf("name", "goal", "days", "setting").map { saved.getString(it, null) })
        }
    }

    @Test fun savedProfileOpensHomeWhereEditAndResetReopenOnboarding() {
        launch(name = "Cy").use {
            shows("Hi Cy"); shows("Get stronger • 4 days at Home gym")
            click("Edit details"); shows("Setup 1 of 4")
            // Three Next clicks with no new input, then Start, bring back the same summary, so
            // editing begins from the saved answers.
            repeat(3) { click("Next") }; click("Start")
            shows("Hi Cy"); shows("Get stronger • 4 days at Home gym")
            click("Reset"); shows("Setup 1 of 4")
            assertNull(prefs("adaptive_fitness").getString("name", null))
            repeat(3) { click("Next") }; click("Start")
            // Going through onboarding again untouched gives a fallback name rather than a blank
            // one. The other answers are the defaults that AthleteProfile lists as starting
            // answers.
            shows("Hi Ada"); shows("Build muscle • 3 days at Commercial gym")
        }
    }

    @Test fun startWorkoutShowsTheCoachsWorkout() {
        CoachStandIn().use { coach ->
            launch(coach.url, name = "Cy").use {
                click("Start workout")
                waitFor("Strength · Home gym")
                // single() also proves that one tap sent exactly one request.
                val request = coach.workoutRequests.single()
                assertEquals("strength", request["goal"]!!.jsonPrimitive.content)
                assertEquals(4, request["trainingDays"]!!.jsonPrimitive.int)
                assertEquals("home_gym", request["trainingSetting"]!!.jsonPrimitive.content)
                shows("Glute bridge"); shows("Back squat")
            }
        }
    }

    @Test fun unreachableCoachGivesTheOfflineStarter() {
        val closed = CoachStandIn().use { it.url }
        launch(closed, name = "Cy").use {
            click("Start workout")
            waitFor("Full body · Starter")
            shows("Goblet squat"); shows("Dumbbell bench press"); shows("Seated cable row")
            click("Home")
            shows("Could not reach the coach. Showing an offline starter workout.")
        }
    }

    private fun notifications() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getString(Notification.EXTRA_TEXT) }

    @Test fun workoutLogsSetsAndRunsTheRestTimer() {
        CoachStandIn().use { coach ->
            launch(coach.url, name = "Cy", goal = "Lose weight").use {
                click("Start workout")
                waitFor("Fat loss · Home gym")
                // With auto-advance off, the rest countdown moves only when the test advances the
                // clock, so each check sees a fixed moment.
                rule.mainClock.autoAdvance = false
                val sets = rule.onAllNodesWithText("Complete set", substring = true)
                sets[0].performClick(); rule.mainClock.advanceTimeByFrame()
                shows("Rest 45s")
                sets[1].performClick(); rule.mainClock.advanceTimeByFrame()
                shows("45 minutes • 2 of 12 sets complete")
                rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(2 / 12f, 0f..1f))).assertExists()

                click("Pause"); rule.mainClock.advanceTimeBy(5_000)
                // Five paused seconds leave the countdown at 45 s, a set button unclickable and no
                // notification posted.
                shows("Rest 45s"); sets[0].assertIsNotEnabled()
                assertEquals(emptyList<String>(), notifications())
                click("Resume"); rule.mainClock.advanceTimeBy(60_000)
                // After resuming, 60 s more runs past the 45 s rest, and exactly one ready
                // notification names the next exercise.
                assertEquals(listOf("You’re ready for the next set of Dumbbell shoulder press."), notifications())

                click("Start rest timer"); rule.mainClock.advanceTimeByFrame()
                shows("Rest 120s")
                rule.mainClock.advanceTimeBy(130_000)
                // A 120 s manual timer with 130 s elapsed also ends. The list still holds one
                // entry, now naming the workout title, so the new notification has taken the
                // earlier one's place.
                assertEquals(listOf("You’re ready for the next set of Fat loss · Home gym."), notifications())

                // Ten more completions take 2 to 12 of 12 sets, after which every set button is
                // disabled.
                repeat(10) { sets[0].performClick(); rule.mainClock.advanceTimeByFrame() }
                shows("45 minutes • 12 of 12 sets complete")
                sets.assertAll(isNotEnabled())
                click("Home"); rule.mainClock.advanceTimeByFrame()
                shows("Hi Cy")
            }
        }
    }

    /**
     * Waits for idle so that the panel's WebView exists, finds the first one depth-first under the
     * decor view, and reads the URL its shadow last loaded.
     */
    private fun webUrl(app: ActivityScenario<MainActivity>): String? {
        var url: String? = null
        rule.waitForIdle()
        app.onActivity { activity ->
            fun find(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
            url = shadowOf(find(activity.window.decorView)).lastLoadedUrl
        }
        return url
    }

    /**
     * Opens the coach connection dialog and picks an item by index. When text is given, the
     * follow-up dialog's field is filled and confirmed. Idling the main looper lets the dialog
     * callbacks run before the caller checks the result.
     */
    private fun connect(choice: Int, typed: String? = null) {
        click("Coach connection")
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice)
        if (typed != null) {
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            (shadowOf(dialog).view as EditText).setText(typed)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun webPanelLoadsTheChosenUrlAndKeepsIt() {
        val typed = "http://127.0.0.1:4173/"
        launch(name = "Cy").use { app ->
            click("Open coach web panel")
            assertEquals("https://fitcoach.example/app", webUrl(app))
            // The URL is typed without its trailing slash, yet the loaded and saved value has one,
            // so the app adds it.
            connect(2, typed.trimEnd('/'))
            assertEquals(typed, webUrl(app))
            assertEquals(typed, prefs("adaptive_fitness").getString("web_url", null))
            click("Back home"); click("Open coach web panel")
            assertEquals(typed, webUrl(app))
        }
        // A second launch in the same test sees the preferences the first one saved, so the chosen
        // URL survives a restart.
        ActivityScenario.launch(MainActivity::class.java).use { app ->
            click("Open coach web panel")
            assertEquals(typed, webUrl(app))
            // A blank entry is ignored: the URL shown and the one saved stay as they were.
            connect(2, " ")
            assertEquals(typed, webUrl(app))
            assertEquals(typed, prefs("adaptive_fitness").getString("web_url", null))
            // Item 0 goes back to the default panel address and saves it in place of the typed
            // one.
            connect(0)
            assertEquals("https://fitcoach.example/app", webUrl(app))
            assertEquals("https://fitcoach.example/app", prefs("adaptive_fitness").getString("web_url", null))
        }
    }

    @Test fun historyOpensAndReturnsHome() {
        launch(name = "Cy").use {
            click("View session history"); shows("Session history")
            click("Back home"); shows("Hi Cy")
        }
    }
}
