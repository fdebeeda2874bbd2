/*
 * Posts one reminder notification that opens MainActivity when tapped, with its text picked at
 * random from a fixed list. On Android 8.0 and later it registers the notification channel before
 * building the notification, because those versions post only through a channel.
 * ReengagementWorker calls sendReengagementNotification, and the fixed notification id means a new
 * reminder replaces any one still on screen.
 */
package com.torbevo.puzzle.blockblastpro

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat

object NotificationUtils {
    private const val CHANNEL_ID = "reengagement_channel"
    /**
     * Posting under one constant id replaces the previous reminder instead of adding a second one.
     */
    private const val NOTIFICATION_ID = 1001

    private val messages = listOf(
        "Your blocks miss you! Come back and play!",
        "Ready for a new high score? Block Blast Pro awaits!",
        "Puzzle time! Can you beat your last score?",
        "We saved your seat! Jump back into Block Blast Pro!",
        "The grid is waiting for your next move!",
        "Come back for more brain-boosting fun!",
        "Your next combo is just a tap away!",
        "Block Blast Pro: The fun never stops!"
    )

    fun sendReengagementNotification(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Re-engagement Notifications",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // Runs on every call; creating a channel whose id already exists does not reset the
            // importance the user may have changed.
            notificationManager.createNotificationChannel(channel)
        }

        val intent = Intent(context, MainActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses and updates the same PendingIntent on
        // each call; FLAG_IMMUTABLE is required when targeting Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The list holds eight entries, so random() never sees an empty list.
        val contentText = messages.random()
        val notification: Notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
            .setContentTitle("Block Blast Pro")
            .setContentText(contentText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        // setAutoCancel above makes a tap both open MainActivity and dismiss the notification.
        notificationManager.notify(NOTIFICATION_ID, notification)
    }
}
