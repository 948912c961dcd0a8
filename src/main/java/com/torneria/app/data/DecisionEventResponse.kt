/*
 * Pairs a decision event with a duplicate flag that defaults to false.
 */
package com.torneria.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DecisionEventResponse(
    val event: DecisionEvent,
    val duplicate: Boolean = false,
)
