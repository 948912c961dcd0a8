/*
 * Pulls server sync pages into a locally stored snapshot and pushes one staged profile edit back
 * to the server, with a conflict step the user must confirm. Download reads the saved cursor,
 * fetches pages until the server reports no more, checks each page against the app's engine and
 * exercise library versions, then stores the page and acknowledges its cursor with the identity
 * store. Profile edits are staged against the snapshot's current revision; upload sends them, and
 * a conflict reply parks the edit until confirmProfileOverwrite marks it for a forced resend.
 * Network and shape failures come back as SyncRun.Retry rather than thrown exceptions.
 */
package com.torneria.app.data

import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class SyncReconciliationStore(
    private val dao: PendingEventDao,
    private val json: Json = Json { ignoreUnknownKeys = true },
) {
    suspend fun download(
        accountId: String,
        api: TorneRiaApi,
        identity: SyncIdentityStore,
        referenceTime: String?,
    ): SyncRun {
        // Resumes from the cursor saved by the last successful page; with no snapshot yet the
        // first request goes out with a null cursor.
        val current = dao.snapshot(accountId)
        var cursor = current?.downloadCursor
        while (true) {
            val page = runCatching {
                api.syncChanges(
                    after = cursor,
                    referenceTime = referenceTime,
                    engineVersion = ANDROID_ENGINE_VERSION,
                    exerciseLibraryVersion = ANDROID_EXERCISE_LIBRARY_VERSION,
                )
            }.getOrElse { return SyncRun.Retry(it) }
            val snapshot = page.snapshot
            val config = snapshot["config"] as? JsonObject
                ?: return SyncRun.Retry(IllegalStateException("Missing sync config"))
            val compatibility = snapshot["compatibility"] as? JsonObject
                ?: return SyncRun.Retry(IllegalStateException("Missing config compatibility"))
            // String primitives render with surrounding quotes, so strip them before comparing
            val status = compatibility["status"]?.toString()?.trim('"')
            val configuredEngine = config["engineVersion"]?.toString()?.trim('"')
            val configuredLibrary = config["exerciseLibraryVersion"]?.toString()?.trim('"')
            // Any mismatch stops the run before this page is saved, so the stored snapshot and
            // cursor stay at the last compatible page.
            if (
                status != "compatible" ||
                configuredEngine != ANDROID_ENGINE_VERSION ||
                configuredLibrary != ANDROID_EXERCISE_LIBRARY_VERSION
            ) {
                return SyncRun.NeedsUpdate(configuredEngine, configuredLibrary)
            }
            // Each page overwrites the stored snapshot. A missing profile, history or state hash
            // returns Retry before the save, so nothing from that page is stored.
            dao.saveSnapshot(
                SyncSnapshotEntity(
                    accountId = accountId,
                    downloadCursor = page.nextCursor ?: page.serverCursor,
                    profileJson = json.encodeToString(JsonElement.serializer(), snapshot["profile"]
                        ?: return SyncRun.Retry(IllegalStateException("Missing sync profile"))),
                    profileRevision = snapshot["profileRevision"]?.toString()?.toLongOrNull() ?: 0,
                    completedHistoryJson = json.encodeToString(JsonElement.serializer(), snapshot["history"]
                        ?: return SyncRun.Retry(IllegalStateException("Missing completed history"))),
                    stateHash = snapshot["stateHash"]?.toString()?.trim('"')
                        ?: return SyncRun.Retry(IllegalStateException("Missing state hash")),
                    recommendationJson = page.recommendation?.let { json.encodeToString(JsonObject.serializer(), it) },
                    referenceTime = page.referenceTime,
                    configJson = json.encodeToString(JsonObject.serializer(), config),
                    configRevision = config["revision"]?.toString()?.toLongOrNull() ?: 0,
                    compatibilityStatus = status,
                ),
            )
            // Acknowledged only after the save, so a crash between the two leaves the identity
            // store behind the snapshot, never ahead of it.
            identity.acknowledgeCursor(accountId, page.nextCursor ?: page.serverCursor)
            if (!page.hasMore) return SyncRun.Completed
            cursor = page.nextCursor
        }
    }

    suspend fun stageProfileEdit(accountId: String, profile: JsonObject): PendingProfileMutationEntity {
        val current = dao.snapshot(accountId)
        // Each call mints a fresh mutation id. The base revision is the snapshot's profile
        // revision, or 0 when nothing has been downloaded yet.
        return PendingProfileMutationEntity(
            clientMutationId = UUID.randomUUID().toString(),
            accountId = accountId,
            baseRevision = current?.profileRevision ?: 0,
            profileJson = json.encodeToString(JsonObject.serializer(), profile),
        ).also { dao.savePendingProfile(it) }
    }

    // A pending edit counts as a conflict only after markProfileConflict has recorded a server
    // revision on it.
    suspend fun profileConflict(accountId: String): PendingProfileMutationEntity? =
        dao.pendingProfile(accountId)?.takeIf { it.conflictRevision != null }

    // Returns false when there is no pending edit or it has no recorded conflict, so an overwrite
    // can only be confirmed in reply to a real conflict.
    suspend fun confirmProfileOverwrite(accountId: String): Boolean {
        val pending = dao.pendingProfile(accountId) ?: return false
        if (pending.conflictRevision == null) return false
        dao.confirmProfileOverwrite(pending.clientMutationId)
        return true
    }

    suspend fun uploadProfile(
        accountId: String,
        api: TorneRiaApi,
        identity: SyncIdentityStore,
    ): SyncRun {
        val pending = dao.pendingProfile(accountId) ?: return SyncRun.Empty
        // An unconfirmed conflict skips the API call and reports Completed, leaving the edit
        // parked until the user confirms.
        if (pending.conflictRevision != null && !pending.overwriteConfirmed) return SyncRun.Completed
        val response = runCatching {
            api.updateProfile(
                ProfileMutationRequest(
                    deviceId = identity.deviceId(),
                    clientMutationId = pending.clientMutationId,
                    baseRevision = pending.baseRevision,
                    profile = json.decodeFromString(JsonObject.serializer(), pending.profileJson),
                    confirmOverwrite = pending.overwriteConfirmed,
                ),
            )
        }.getOrElse { return SyncRun.Retry(it) }
        when (response.status) {
            "accepted", "duplicate" -> {
                dao.acknowledgeProfile(pending.clientMutationId)
                identity.acknowledgeCursor(accountId, response.serverCursor)
            }
            "conflict" -> {
                // Stores the server's profile (an empty object when none is returned) and its
                // revision so the conflict can be shown for confirmation.
                dao.markProfileConflict(
                    mutationId = pending.clientMutationId,
                    profile = json.encodeToString(JsonObject.serializer(), response.profile ?: JsonObject(emptyMap())),
                    revision = response.revision,
                )
                return SyncRun.Completed
            }
            else -> return SyncRun.Retry(IllegalStateException(response.error ?: "Profile update rejected"))
        }
        return SyncRun.Completed
    }
}
