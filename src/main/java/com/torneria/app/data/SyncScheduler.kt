/*
 * Enqueues one network-bound background sync unless test mode is on, marking the status pending
 * first and returning whether work was scheduled. KEEP means an already queued or running sync
 * absorbs the new request instead of being replaced. Failed runs back off exponentially from
 * fifteen seconds.
 */
package com.torneria.app.data

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

internal object SyncScheduler {
    fun enqueue(context: Context): Boolean {
        // Test mode skips both the status update and the scheduling.
        if (SyncModeStore(context.applicationContext).isTestMode()) {
            return false
        }
        SyncStatusStore(context.applicationContext).mark("pending")
        val request = OneTimeWorkRequest.Builder(EventSyncWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.SECONDS)
            .build()
        WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
            "adaptive-event-sync",
            ExistingWorkPolicy.KEEP,
            request,
        )
        return true
    }
}
