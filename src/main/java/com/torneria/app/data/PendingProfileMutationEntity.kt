package com.torneria.app.data

/**
 * Conflict fields default to null and overwriteConfirmed to false.
 */
data class PendingProfileMutationEntity(
    val clientMutationId: String,
    val accountId: String,
    val baseRevision: Long,
    val profileJson: String,
    val conflictProfileJson: String? = null,
    val conflictRevision: Long? = null,
    val overwriteConfirmed: Boolean = false,
)
