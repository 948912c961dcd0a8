package com.torneria.app.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Conflict fields default to null and overwriteConfirmed to false. The user's edit stays in
 * localProfileJson; a conflict stores the server's profile and revision in the DAO's profileJson
 * and profileRevision columns.
 */
@Entity(tableName = "pending_profile_mutations")
data class PendingProfileMutationEntity(
    @PrimaryKey @ColumnInfo(name = "mutationId") val clientMutationId: String,
    val accountId: String,
    val baseRevision: Long,
    @ColumnInfo(name = "localProfileJson") val profileJson: String,
    @ColumnInfo(name = "profileJson") val conflictProfileJson: String? = null,
    @ColumnInfo(name = "profileRevision") val conflictRevision: Long? = null,
    val overwriteConfirmed: Boolean = false,
)
