/*
 * Outcome of one sync attempt: finished, nothing to send, newer versions required, or retry after
 * an error.
 */
package com.torneria.app.data

sealed interface SyncRun {
    data object Completed : SyncRun
    data object Empty : SyncRun
    data class NeedsUpdate(
        val engineVersion: String?,
        val exerciseLibraryVersion: String?,
    ) : SyncRun
    data class Retry(val cause: Throwable) : SyncRun
}
