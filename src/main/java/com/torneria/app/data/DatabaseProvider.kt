/*
 * Builds the Room database torneria.db lazily and shares one instance.
 */
package com.torneria.app.data

import android.content.Context
import androidx.room.Room

object DatabaseProvider {
    @Volatile
    private var instance: TorneRiaDatabase? = null

    /**
     * One database per process, built on the first call.
     */
    fun get(context: Context): TorneRiaDatabase = instance ?: synchronized(this) {
        // The second null check inside the lock stops two threads that both saw null from each
        // building a database.
        instance ?: Room.databaseBuilder(context.applicationContext, TorneRiaDatabase::class.java, "torneria.db")
            .build()
            .also { instance = it }
    }
}
