/*
 * Serializable reply to a profile change: status, optional error, revision, optional cursor and
 * optional profile JSON.
 */
package com.torneria.app.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class ProfileMutationResponse(
    val status: String,
    val error: String? = null,
    val revision: Long,
    val serverCursor: String? = null,
    val profile: JsonObject? = null,
)
