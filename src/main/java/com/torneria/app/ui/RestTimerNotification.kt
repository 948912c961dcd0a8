/*
 * Posts one auto-dismissing notification saying the rest period is over and naming the exercise
 * for the next set.
 */
package com.torneria.app.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat

object RestTimerNotification {
    private const val channelId = "rest-timer"
    private const val notificationId = 4101

    fun showReady(context: Context, exerciseName: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel must exist before posting, and creating it again on each call is harmless
        // because re-creating an existing channel id leaves its importance unchanged.
        manager.createNotificationChannel(
            NotificationChannel(channelId, "Rest timer", NotificationManager.IMPORTANCE_DEFAULT)
        )
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle("Rest complete")
            .setContentText("You’re ready for the next set of $exerciseName.")
            .setAutoCancel(true)
            .build()
        // Reusing the fixed id makes each new notice replace the previous one instead of stacking.
        manager.notify(notificationId, notification)
    }
}
