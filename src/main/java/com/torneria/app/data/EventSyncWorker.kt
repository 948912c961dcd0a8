/*
 * Runs one background sync pass on the IO dispatcher: it checks for a saved session and test mode,
 * picks a server base URL, pushes queued events, uploads the profile, then downloads remote
 * changes. Each stage records a status string in SyncStatusStore before the worker reports
 * success, failure or retry to WorkManager. The stages run in a fixed order, and any Retry stops
 * the pass early, so the download never runs after a failed upload.
 */
package com.torneria.app.data

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.torneria.app.AccountSessionStore
import com.torneria.app.BuildConfig
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EventSyncWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val statusStore = SyncStatusStore(applicationContext)
        val sessionStore = AccountSessionStore(applicationContext)
        // With no session there is nothing to upload, so the pass ends as a success and
        // WorkManager does not reschedule it.
        val session = sessionStore.load() ?: run {
            statusStore.mark("local_only")
            return@withContext Result.success()
        }
        if (SyncModeStore(applicationContext).isTestMode()) {
            statusStore.mark("device_only")
            return@withContext Result.success()
        }
        statusStore.mark("syncing")
        // Only debug builds read an override from shared preferences; release builds always use
        // the built-in constant.
        val baseUrl = if (BuildConfig.DEBUG) {
            applicationContext
                .getSharedPreferences("adaptive_fitness_sync", Context.MODE_PRIVATE)
                .getString("sync_base_url", DEFAULT_BASE_URL) ?: DEFAULT_BASE_URL
        } else DEFAULT_BASE_URL
        // A blank URL cannot be fixed by retrying, so the worker fails instead of asking for a
        // retry.
        if (baseUrl.isBlank()) {
            statusStore.mark("configuration_required")
            return@withContext Result.failure()
        }
        val identity = SyncIdentityStore(applicationContext)
        val dao = DatabaseProvider.get(applicationContext).pendingEventDao()
        val result = RoomEventQueue(dao).sync(
            accountId = session.accountId,
            api = RetrofitProvider.createAuthenticated(baseUrl, sessionStore),
            deviceId = identity.deviceId(),
            engineVersion = ENGINE_VERSION,
            identity = identity
        )
        // A Retry from the event push returns before the profile upload and the download, so
        // WorkManager reruns the whole pass later with its backoff.
        if (result is SyncRun.Retry) {
            statusStore.mark("retry_pending")
            return@withContext Result.retry()
        }
        val reconciliation = SyncReconciliationStore(DatabaseProvider.get(applicationContext).pendingEventDao())
        val profileResult = reconciliation.uploadProfile(
            accountId = session.accountId,
            api = RetrofitProvider.createAuthenticated(baseUrl, sessionStore),
            identity = identity
        )
        if (profileResult is SyncRun.Retry) {
            statusStore.mark("retry_pending")
            return@withContext Result.retry()
        }
        val downloadResult = reconciliation.download(
            accountId = session.accountId,
            api = RetrofitProvider.createAuthenticated(baseUrl, sessionStore),
            identity = identity,
            referenceTime = Instant.now().toString()
        )
        when (downloadResult) {
            is SyncRun.Retry -> {
                statusStore.mark("retry_pending")
                Result.retry()
            }
            is SyncRun.NeedsUpdate -> {
                statusStore.mark(
                    "update_required",
                    engineVersion = downloadResult.engineVersion,
                    exerciseLibraryVersion = downloadResult.exerciseLibraryVersion
                )
                Result.success()
            }
            else -> {
                statusStore.mark("synced")
                Result.success()
            }
        }
    }

    private companion object {
        const val ENGINE_VERSION = "engine-2026-09-08"
        const val DEFAULT_BASE_URL = "https://sync.example/"
    }
}
