/*
 * Serializable payload pairing a version string with exercises and muscle group names.
 */
package com.torneria.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ExercisesResponse(
    val version: String,
    val exercises: List<ExerciseDto>,
    val muscleGroups: List<String>,
)
