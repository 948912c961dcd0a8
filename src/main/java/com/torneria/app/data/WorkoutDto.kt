/*
 * Describes one workout for kotlinx serialization; every field has a default, so input missing a
 * key still decodes.
 */
package com.torneria.app.data

import kotlinx.serialization.Serializable

@Serializable
data class WorkoutDto(
    val id: String = "",
    val title: String = "Today's workout",
    val estimatedMinutes: Int = 45,
    val readiness: String = "Planned",
    val items: List<WorkoutItemDto> = emptyList(),
    val cooldown: String = "",
    val rationale: String = "",
)
