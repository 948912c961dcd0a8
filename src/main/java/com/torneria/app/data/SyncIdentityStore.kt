/*
 * Keeps a device identity, an event sequence counter and per-account sync cursors in private
 * shared preferences; each method is synchronized, so read-modify-write steps on one instance
 * don't interleave.
 */
package com.torneria.app.data

import android.content.Context
import java.util.UUID

class SyncIdentityStore(context: Context) {
    private val preferences = context.getSharedPreferences("adaptive_fitness_sync_identity", Context.MODE_PRIVATE)

    @Synchronized
    fun deviceId(): String =
        preferences.getString(DeviceIdKey, null) ?: "android-${UUID.randomUUID()}".also {
            check(preferences.edit().putString(DeviceIdKey, it).commit())
        }

    @Synchronized
    fun nextSequence(): Long {
        // The counter starts from 0, so the first value returned is 1.
        val next = preferences.getLong(NextSequenceKey, 0L) + 1L
        check(preferences.edit().putLong(NextSequenceKey, next).commit())
        return next
    }

    @Synchronized
    fun cursor(accountId: String): String? = preferences.getString("cursor_$accountId", null)

    @Synchronized
    fun acknowledgeCursor(accountId: String, cursor: String?) {
        // Null leaves the stored cursor as it is.
        if (cursor != null) {
            check(preferences.edit().putString("cursor_$accountId", cursor).commit())
        }
    }

    private companion object {
        const val DeviceIdKey = "device_id"
        const val NextSequenceKey = "next_sequence"
    }
}
