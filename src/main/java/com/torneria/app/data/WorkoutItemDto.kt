/*
 * Holds one workout exercise entry as a kotlinx serializable record, covering sets, reps, load,
 * rest, warmups and caution flags.
 */
package com.torneria.app.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills absent keys; only muscle accepts null.
 */
@Serializable
data class WorkoutItemDto(
    val id: String = "",
    val name: String = "Exercise",
    val sets: Int = 3,
    val targetReps: Int = 10,
    val load: Double = 0.0,
    val rest: Int = 90,
    val loadLabel: String = "kg",
    val loadMode: String = "machine_stack",
    val muscle: String? = null,
    val muscleGroup: String = "",
    val reason: String = "",
    val warmups: List<WarmupDto> = emptyList(),
    val needsCalibration: Boolean = false,
    val painCaution: Boolean = false,
)
