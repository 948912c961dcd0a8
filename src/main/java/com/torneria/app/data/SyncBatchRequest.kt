/*
 * Serializable batch that pairs a device id and engine version with a list of SyncEvent entries.
 */
package com.torneria.app.data

import kotlinx.serialization.Serializable

@Serializable
data class SyncBatchRequest(
    val deviceId: String,
    val engineVersion: String,
    val events: List<SyncEvent>,
)
