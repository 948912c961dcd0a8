/*
 * Serializable record of one decision event, where session, exercise and replacement IDs may be
 * null.
 */
package com.torneria.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DecisionEvent(
    val clientEventId: String,
    val sessionId: String?,
    val eventType: String,
    val exerciseId: String?,
    val replacementExerciseId: String?,
    val occurredAt: String,
)
