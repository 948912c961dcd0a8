/*
 * Models a serializable sync batch reply; serverCursor may be missing and defaults to null.
 */
package com.torneria.app.data

import kotlinx.serialization.Serializable

@Serializable
data class SyncBatchResponse(
    val acknowledgements: List<SyncAcknowledgement>,
    val serverCursor: String? = null,
)
