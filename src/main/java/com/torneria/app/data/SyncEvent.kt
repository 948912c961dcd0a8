/*
 * Serializable client-side event, ordered by a device sequence number, with a free-form JSON
 * payload.
 */
package com.torneria.app.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable data class SyncEvent(
    val clientEventId: String,
    val clientSequence: Long,
    val type: String,
    val occurredAt: String,
    val payload: JsonObject,
)
