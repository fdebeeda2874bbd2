/*
 * Enqueues a single ReengagementWorker run 24 hours ahead under the unique name
 * "reengagement_work", or cancels it. With REPLACE, each schedule call drops any pending run and
 * restarts the full 24-hour wait.
 */
package com.torbevo.puzzle.blockblastpro

import android.content.Context

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

object ReengagementScheduler {
    fun schedule(context: Context) {
        val workRequest = OneTimeWorkRequest.Builder(ReengagementWorker::class.java)
            .setInitialDelay(24L, TimeUnit.HOURS)
            .build()
        
        // The name must match the one in cancel and in ReengagementWorker.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "reengagement_work",
            ExistingWorkPolicy.REPLACE,
            workRequest
        )
    }

    fun cancel(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork("reengagement_work")
    }
}
