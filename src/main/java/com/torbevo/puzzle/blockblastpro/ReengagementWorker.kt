/*
 * Runs after the scheduled delay and posts a reminder only when the stored last-open time is at
 * least 24 hours old. It reads preferences on the IO dispatcher and reports success whether or not
 * it posted.
 */
package com.torbevo.puzzle.blockblastpro

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReengagementWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val sharedPref = applicationContext.getSharedPreferences("BlockBlastPro", Context.MODE_PRIVATE)
        // A missing key reads as 0, so the gap below becomes the whole epoch time and the reminder
        // is sent.
        val lastOpenTime = sharedPref.getLong("last_open_time", 0L)
        // 86400000 ms is 24 hours, the same as the scheduler delay; opening 25 hours ago gives
        // 90000000 ms and qualifies.
        val currentTime = System.currentTimeMillis()

        // Check if user hasn't opened for 24 hours
        if (currentTime - lastOpenTime >= 86400000L) {
            NotificationUtils.sendReengagementNotification(applicationContext)
            
            // Cancels the unique work under the name the scheduler uses, so no run stays queued
            // under it after a reminder.
            WorkManager.getInstance(applicationContext).cancelUniqueWork("reengagement_work")
        }

        Result.success()
    }
}
