/*
 * Stores a test-mode flag, false by default, in its own preferences file; when it is set, the
 * scheduler skips enqueuing sync work.
 */
package com.torneria.app.data

import android.content.Context

internal class SyncModeStore(context: Context) {
    private val preferences =
        context.getSharedPreferences("adaptive_fitness_sync", Context.MODE_PRIVATE)

    fun isTestMode(): Boolean = preferences.getBoolean(TestModeKey, false)

    fun setTestMode(enabled: Boolean) {
        // The commit is synchronous, and a failure throws.
        check(preferences.edit().putBoolean(TestModeKey, enabled).commit())
    }

    private companion object {
        const val TestModeKey = "test_mode"
    }
}
