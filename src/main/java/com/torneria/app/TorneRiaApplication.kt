/*
 * Supplies WorkManager with the library's default Configuration, building a new one each time the
 * property is read.
 */
package com.torneria.app

import android.app.Application
import androidx.work.Configuration

/**
 * Hands WorkManager its configuration, so WorkManager.getInstance initialises it on first use.
 */
class TorneRiaApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
