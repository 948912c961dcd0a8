package com.torneria.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun firstStartOpensOnboarding() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Setup 1 of 4").assertExists()
            rule.onNodeWithText("What should we call you?").assertExists()
        }
    }
}
