/*
 * Room access to three tables: pending_events, sync_snapshots and pending_profile_mutations.
 * Events are inserted as pending and read back per account. Each event is then either deleted by
 * clientEventId once acknowledged or moved to the conflict state. Profile mutations are saved, may
 * be rewritten on conflict, need a separate overwrite confirmation, and are deleted on
 * acknowledgement.
 */
package com.torneria.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PendingEventDao {
  /**
   * A duplicate clientEventId is dropped, so the stored row keeps its attempts and state.
   */
  @Insert(onConflict = OnConflictStrategy.IGNORE)
  suspend fun insert(event: PendingEventEntity)

  /**
   * Conflicted rows are returned too; rows come grouped by session, then ordered by
   * clientSequence, with createdAt breaking ties.
   */
  @Query("SELECT * FROM pending_events WHERE accountId = :accountId AND state IN ('pending', 'conflict') ORDER BY accountId, sessionId, clientSequence, createdAt")
  suspend fun pendingForAccount(accountId: String): List<PendingEventEntity>

  @Query("SELECT * FROM pending_events WHERE accountId = :accountId AND state = 'conflict' ORDER BY createdAt")
  suspend fun conflictsForAccount(accountId: String): List<PendingEventEntity>

  /**
   * Counts only pending rows, so it is lower than pendingForAccount's size whenever conflicts
   * exist.
   */
  @Query("SELECT COUNT(*) FROM pending_events WHERE accountId = :accountId AND state = 'pending'")
  suspend fun pendingCount(accountId: String): Int

  /**
   * Matches on clientEventId alone, with no account filter.
   */
  @Query("DELETE FROM pending_events WHERE clientEventId IN (:clientEventIds)")
  suspend fun acknowledge(clientEventIds: List<String>)

  /**
   * A null code or minimum overwrites any earlier value with null.
   */
  @Query("UPDATE pending_events SET state = 'conflict', conflictCode = :code, expectedMinimumSequence = :minimum WHERE clientEventId = :clientEventId")
  suspend fun conflict(clientEventId: String, code: String?, minimum: Long?)

  /**
   * Replaces any existing row with the same primary key.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun saveSnapshot(snapshot: SyncSnapshotEntity)

  @Query("SELECT * FROM sync_snapshots WHERE accountId = :accountId")
  suspend fun snapshot(accountId: String): SyncSnapshotEntity?

  @Query("UPDATE pending_events SET attempts = attempts + 1 WHERE clientEventId IN (:clientEventIds)")
  suspend fun incrementAttempts(clientEventIds: List<String>)

  /**
   * Leaves overwriteConfirmed unchanged; only confirmProfileOverwrite sets it.
   */
  @Query("UPDATE pending_profile_mutations SET profileJson = :profile, profileRevision = :revision WHERE mutationId = :mutationId")
  suspend fun markProfileConflict(mutationId: String, profile: String, revision: Long)

  @Query("UPDATE pending_profile_mutations SET overwriteConfirmed = 1 WHERE mutationId = :mutationId")
  suspend fun confirmProfileOverwrite(mutationId: String)

  /**
   * REPLACE overwrites the whole row, including a previously confirmed overwrite flag.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun savePendingProfile(mutation: PendingProfileMutationEntity)

  @Query("SELECT * FROM pending_profile_mutations WHERE accountId = :accountId")
  suspend fun pendingProfile(accountId: String): PendingProfileMutationEntity?

  @Query("DELETE FROM pending_profile_mutations WHERE mutationId = :mutationId")
  suspend fun acknowledgeProfile(mutationId: String)
}
