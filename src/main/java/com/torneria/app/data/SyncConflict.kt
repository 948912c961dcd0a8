/*
 * Ties a client event id to an optional code and an optional expected minimum sequence.
 */
package com.torneria.app.data

data class SyncConflict(
    val clientEventId: String,
    val code: String?,
    val expectedMinimumSequence: Long?,
)
