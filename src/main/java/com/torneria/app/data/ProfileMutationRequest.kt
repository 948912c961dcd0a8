/*
 * Serializable request body that carries one profile edit, tagged with its device, client mutation
 * id and base revision.
 */
package com.torneria.app.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The profile is a raw JsonObject, so this class does not check its fields.
 */
@Serializable
data class ProfileMutationRequest(
    val deviceId: String,
    val clientMutationId: String,
    val baseRevision: Long,
    val profile: JsonObject,
    val confirmOverwrite: Boolean = false,
)
