/*
 * Room row for a queued client event, keyed by clientEventId. It holds the JSON payload, retry
 * count, ordering fields and sync state; rows start pending.
 */
package com.torneria.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pending_events")
data class PendingEventEntity(
  @PrimaryKey val clientEventId: String,
  val eventType: String,
  val payloadJson: String,
  val attempts: Int = 0,
  val createdAt: Long = System.currentTimeMillis(),
  val accountId: String? = null,
  val sessionId: String? = null,
  val clientSequence: Long = 0,
  val occurredAt: String? = null,
  val state: String = STATE_PENDING,
  val conflictCode: String? = null,
  val expectedMinimumSequence: Long? = null,
  val serverCursor: String? = null,
) {
  /**
   * These values must match the literals written into PendingEventDao queries.
   */
  companion object {
    const val STATE_PENDING = "pending"
    const val STATE_CONFLICT = "conflict"
  }
}
