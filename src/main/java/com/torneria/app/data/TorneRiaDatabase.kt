/*
 * Room database of the three sync tables at schema version 1, reached through its pending-event
 * DAO alone.
 */
package com.torneria.app.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [PendingEventEntity::class, SyncSnapshotEntity::class, PendingProfileMutationEntity::class],
    version = 1,
    exportSchema = false,
)
abstract class TorneRiaDatabase : RoomDatabase() {
    abstract fun pendingEventDao(): PendingEventDao
}
