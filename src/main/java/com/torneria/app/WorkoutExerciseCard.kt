/*
 * Lays out the body of one exercise card: the name with a done/sets counter, the load and target
 * reps, the first warm-up if there is one, a reason line, and a button that records a set.
 * Pressing the button calls onCompleteSet only while completedSets is below totalSets. It then
 * writes the exercise's rest value into the restSeconds state, which the caller passes in and
 * owns.
 */
package com.torneria.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.torneria.app.data.WorkoutItemDto

internal class WorkoutExerciseCard(
    private val exercise: WorkoutItemDto,
    private val paused: Boolean,
    private val completedSets: Int,
    private val totalSets: Int,
    private val onCompleteSet: () -> Unit,
    private val done: Int,
    private val restSeconds: MutableIntState,
) {
    // Content of the exercise card; the card scope itself is not used.
    @Composable
    fun invoke(card: ColumnScope) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(text = exercise.name, style = MaterialTheme.typography.titleMedium)
                // The counter reads done, while the button's enabled state and click guard use
                // completedSets and totalSets.
                Text(text = "$done / ${exercise.sets}", color = Teal)
            }
            Text(text = "${exercise.loadLabel}  ·  ${exercise.load}  ×  ${exercise.targetReps}", color = Color(0xFF52656D))
            // Only the first warm-up is shown, and an empty list leaves the warm-up line out.
            val warm = exercise.warmups.firstOrNull()
            if (warm != null) {
                Text(text = "Warm-up  ·  ${warm.load} × ${warm.reps}  ·  ${warm.restSeconds}s", color = Color(0xFF52656D))
            }
            // A blank reason, including one made only of whitespace, falls back to the fixed text.
            Text(text = exercise.reason.ifBlank { "Adaptive prescription based on your profile." }, color = Color(0xFF52656D), style = MaterialTheme.typography.bodySmall)
            // The click lambda is rebuilt when completedSets, totalSets, onCompleteSet or exercise
            // changes. For example, with completedSets 2 and totalSets 3, a click calls
            // onCompleteSet and sets restSeconds to exercise.rest.
            Button(
                onClick = remember(completedSets, totalSets, onCompleteSet, exercise) {
                    {
                        if (completedSets < totalSets) onCompleteSet()
                        restSeconds.intValue = exercise.rest
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !paused && completedSets < totalSets,
            ) {
                // The label counts the set about to be done, so done 2 with 4 sets reads "3/4".
                Text("Complete set (${done + 1}/${exercise.sets})")
            }
        }
    }
}
