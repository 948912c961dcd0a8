/*
 * Holds one exercise's fields as non-null strings, serialized and deserialized with
 * kotlinx.serialization.
 */
package com.torneria.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ExerciseDto(
    val id: String,
    val name: String,
    val movementPattern: String,
    val muscleGroup: String,
    val equipment: String,
    val loadMode: String,
    val loadLabel: String
)
