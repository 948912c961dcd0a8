/*
 * Serializable warmup set with defaults for absent fields.
 */
package com.torneria.app.data

import kotlinx.serialization.Serializable

/**
 * Missing restSeconds decodes to 45.
 */
@Serializable
data class WarmupDto(
    val load: Double = 0.0,
    val reps: Int = 0,
    val restSeconds: Int = 45,
)
