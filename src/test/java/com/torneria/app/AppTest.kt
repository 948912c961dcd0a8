package com.torneria.app

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torneria.stubs.CoachStandIn
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class AppTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun prefs(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** Starts the app as its launcher does, after saving a coach URL and a profile named [name]. */
    private fun launch(coachUrl: String? = null, name: String? = null): ActivityScenario<MainActivity> {
        coachUrl?.let { prefs("adaptive_fitness_sync").edit().putString("coach_base_url", it).commit() }
        name?.let {
            prefs("adaptive_fitness").edit().putString("name", it).putString("goal", "Get stronger")
                .putString("days", "4 days").putString("setting", "Home gym").commit()
        }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()
    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun firstStartOpensOnboarding() {
        launch().use {
            shows("Setup 1 of 4")
            shows("What should we call you?")
        }
    }

    @Test fun onboardingSavesTheProfileAndOpensHome() {
        launch().use {
            rule.onNode(hasSetTextAction()).performTextInput("Bea")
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
            repeat(3) { click("Next") }; click("Start")
            shows("Hi Ada"); shows("Build muscle • 3 days at Commercial gym")
            click("Reset"); shows("Setup 1 of 4")
            assertNull(prefs("adaptive_fitness").getString("name", null))
        }
    }

    @Test fun startWorkoutShowsTheCoachsWorkout() {
        CoachStandIn().use { coach ->
            launch(coach.url, name = "Cy").use {
                click("Start workout")
                waitFor("Strength · Home gym")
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

    @Test fun historyOpensAndReturnsHome() {
        launch(name = "Cy").use {
            click("View session history"); shows("Session history")
            click("Back home"); shows("Hi Cy")
        }
    }
}
