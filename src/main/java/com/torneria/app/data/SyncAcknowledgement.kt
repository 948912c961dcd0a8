/*
 * Serializable per-event result keyed by client event id and sequence; its nullable fields default
 * to null, so they may be absent when decoding.
 */
package com.torneria.app.data

import kotlinx.serialization.Serializable

@Serializable
data class SyncAcknowledgement(
    val clientEventId: String,
    val clientSequence: Long,
    val status: String,
    val serverCursor: String? = null,
    val error: String? = null,
    val expectedMinimumSequence: Long? = null,
)
