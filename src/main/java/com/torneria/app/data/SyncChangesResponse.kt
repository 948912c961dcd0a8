/*
 * Holds one page of sync changes, keeping each change and the snapshot as untyped JSON objects.
 */
package com.torneria.app.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Decoding fails if version, changes, hasMore or snapshot is missing, since these fields have no
 * defaults.
 */
@Serializable
data class SyncChangesResponse(
    val version: Int,
    val changes: List<JsonObject>,
    val nextCursor: String? = null,
    val serverCursor: String? = null,
    val hasMore: Boolean,
    val snapshot: JsonObject,
    val referenceTime: String? = null,
    val recommendation: JsonObject? = null,
)
