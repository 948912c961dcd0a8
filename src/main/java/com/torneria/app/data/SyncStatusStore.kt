/*
 * Saves the latest sync status code and optional version labels in app-private preferences, and
 * reads the code back as idle when unset.
 */
package com.torneria.app.data

import android.content.Context

class SyncStatusStore(context: Context) {
    private val preferences = context.getSharedPreferences("adaptive_fitness_sync_status", Context.MODE_PRIVATE)

    @Synchronized
    fun mark(code: String, engineVersion: String? = null, exerciseLibraryVersion: String? = null) {
        // commit() writes synchronously and returns false on failure, so check throws
        // IllegalStateException instead of losing the status.
        check(
            preferences.edit()
                .putString("code", code)
                .putString("engine_version", engineVersion)
                .putString("exercise_library_version", exerciseLibraryVersion)
                .commit(),
        )
    }

    @Synchronized
    fun state(): String = preferences.getString("code", "idle") ?: "idle"
}
