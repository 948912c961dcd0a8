/*
 * Holds one logged exercise set as a serializable record; the session ID, load, reps, rir, target
 * reps and rest may be null, and occurredAt is a string.
 */
package com.torneria.app.data

import kotlinx.serialization.Serializable

@Serializable
data class SetEvent(
    val clientEventId: String,
    val sessionId: String?,
    val exerciseId: String,
    val setType: String,
    val load: Double?,
    val reps: Int?,
    val rir: Int?,
    val targetReps: Int?,
    val actualRestSeconds: Int?,
    val occurredAt: String
)
