/*
 * Material 3 top bar for whichever Screen is current, with a bold title picked for each screen.
 */
package com.torneria.app

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// The screens draw their own top bar, titled for the screen shown.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AppTopBar(screen: Screen) {
    // The when is an expression over the enum with no else branch, so adding a Screen value will
    // not compile until it is given a title here.
    val title = when (screen) {
        Screen.Onboarding -> "Welcome to TorneRia"
        Screen.Home -> "TorneRia"
        Screen.Workout -> "Today's session"
        Screen.History -> "History"
        Screen.Web -> "Coach web panel"
    }
    TopAppBar(title = { Text(title, fontWeight = FontWeight.Bold) })
}
