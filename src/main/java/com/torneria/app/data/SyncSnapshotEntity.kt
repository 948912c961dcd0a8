/*
 * Room row, one per account, holding that account's synced profile, history, recommendation and
 * config as JSON text with revisions and a state hash.
 */
package com.torneria.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Defaults let rows omit config data; updatedAt takes the wall-clock milliseconds at construction.
 */
@Entity(tableName = "sync_snapshots")
data class SyncSnapshotEntity(
    @PrimaryKey val accountId: String,
    val downloadCursor: String?,
    val profileJson: String,
    val profileRevision: Long,
    val completedHistoryJson: String,
    val stateHash: String,
    val recommendationJson: String?,
    val referenceTime: String?,
    val configJson: String = "{}",
    val configRevision: Long = 0,
    val compatibilityStatus: String = "unknown",
    val updatedAt: Long = System.currentTimeMillis(),
)
