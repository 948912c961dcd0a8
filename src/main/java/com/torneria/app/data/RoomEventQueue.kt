/*
 * Stores sync events in a local DAO-backed queue and uploads them per session in bounded batches.
 * enqueue serializes each event to JSON alongside its account, session and sequence. sync groups
 * an account's pending rows by session, posts each batch, passes accepted or duplicate ids to
 * dao.acknowledge and records rejections as conflicts. An upload failure or a missing or unknown
 * acknowledgement raises attempt counts and ends the whole run with Retry.
 */
package com.torneria.app.data

import kotlinx.serialization.json.Json

class RoomEventQueue(
    private val dao: PendingEventDao,
    private val json: Json = Json { ignoreUnknownKeys = true }
) {
    suspend fun enqueue(accountId: String, sessionId: String, event: SyncEvent) {
        // Blank ids or a sequence of zero or less throw before anything is written.
        require(accountId.isNotBlank() && sessionId.isNotBlank() && event.clientSequence > 0)
        dao.insert(
            PendingEventEntity(
                clientEventId = event.clientEventId,
                eventType = event.type,
                payloadJson = json.encodeToString(SyncEvent.serializer(), event),
                accountId = accountId,
                sessionId = sessionId,
                clientSequence = event.clientSequence,
                occurredAt = event.occurredAt
            )
        )
    }
    suspend fun pendingCount(accountId: String) = dao.pendingCount(accountId)
    suspend fun conflicts(accountId: String) = dao.conflictsForAccount(accountId).map { SyncConflict(it.clientEventId, it.conflictCode, it.expectedMinimumSequence) }

    suspend fun sync(accountId: String, api: TorneRiaApi, deviceId: String, engineVersion: String, identity: SyncIdentityStore): SyncRun {
        var sentAny = false
        // The !! throws if a pending row has no session id.
        dao.pendingForAccount(accountId).groupBy { it.sessionId!! }.forEach { (sessionId, rows) ->
            // Each run uploads at most MAX_BATCH_EVENTS events per session.
            val chunk = rows.take(MAX_BATCH_EVENTS)
            val events = chunk.map { json.decodeFromString(SyncEvent.serializer(), it.payloadJson) }
            val response = try {
                api.uploadEvents(sessionId, SyncBatchRequest(deviceId, engineVersion, events))
            } catch (exception: Throwable) {
                // Every row in the chunk counts an attempt, and the return skips any sessions not
                // yet visited; earlier sessions stay acknowledged.
                dao.incrementAttempts(chunk.map { it.clientEventId })
                return SyncRun.Retry(exception)
            }
            // The cursor advances before the acknowledgements are checked, so it stays advanced
            // even if this chunk then returns Retry.
            identity.acknowledgeCursor(accountId, response.serverCursor)
            val acknowledgements = response.acknowledgements.associateBy { it.clientEventId }
            val accepted = buildList {
                for (row in chunk) {
                    val acknowledgement = acknowledgements[row.clientEventId]
                    if (acknowledgement == null) {
                        dao.incrementAttempts(listOf(row.clientEventId))
                        // This return leaves buildList and sync, so rows already accepted in this
                        // chunk are not acknowledged.
                        return SyncRun.Retry(IllegalStateException("Missing acknowledgement"))
                    }
                    when (acknowledgement.status) {
                        "accepted", "duplicate" -> add(row.clientEventId)
                        "rejected" -> dao.conflict(row.clientEventId, acknowledgement.error, acknowledgement.expectedMinimumSequence)
                        else -> {
                            dao.incrementAttempts(listOf(row.clientEventId))
                            return SyncRun.Retry(IllegalStateException("Unknown acknowledgement status"))
                        }
                    }
                }
            }
            if (accepted.isNotEmpty()) dao.acknowledge(accepted)
            // This is set after any successful upload, even when every row was rejected; Empty
            // means there were no pending rows.
            sentAny = true
        }
        return if (sentAny) SyncRun.Completed else SyncRun.Empty
    }
    companion object {
        /**
         * With 250 pending rows in one session, a run sends 100 and leaves 150 for later runs.
         */
        const val MAX_BATCH_EVENTS = 100
    }

}
