/*
 * Renders a full-width row with two equal-width buttons for a workout list item: a toggle that
 * calls onResume while paused and onPause otherwise, and a Home button that calls onHome. The flag
 * and callbacks come in through the constructor, and invoke never reads its LazyItemScope
 * argument.
 */
package com.torneria.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class WorkoutControls(
    private val paused: Boolean,
    private val onResume: () -> Unit,
    private val onPause: () -> Unit,
    private val onHome: () -> Unit,
) {
    // Pause/resume and home buttons shown as a lazy list item.
    @Composable
    fun invoke(item: LazyItemScope) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Only one toggle button is composed at a time, so the paused flag decides which
            // callback the first slot fires.
            if (paused) {
                Button(onClick = onResume, modifier = Modifier.weight(1f)) {
                    Text("Resume")
                }
            } else {
                Button(onClick = onPause, modifier = Modifier.weight(1f)) {
                    Text("Pause")
                }
            }
            OutlinedButton(onClick = onHome, modifier = Modifier.weight(1f)) {
                Text("Home")
            }
        }
    }
}
